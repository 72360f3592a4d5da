package com.milatro.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GetImgTest {
    /** The card templates GetImg draws on; each is one pixel wider than the one before. */
    private static final String[] TEMPLATES = {"f.bmp", "b.bmp", "HKZ.bmp", "HKB.bmp", "TWB.bmp", "FZ.bmp", "FB.bmp"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void drawsRegionalAndForeignCardsOnTheirOwnTemplates() throws Exception {
        Context context = templates();
        String dir = folder.getRoot().getPath();
        assertEquals(331, GetImg.ShowBmp(card(new String("J")), context, 0, dir, photo()).getWidth());
        assertEquals(334, GetImg.ShowBmp(card(new String("I")), context, 0, dir, photo()).getWidth());
    }

    @Test
    public void printsAnOpenEndedForeignCard() throws Exception {
        IDCardInfo card = card("I");
        card.setEndDate(new String("长期"));
        assertEquals(334, GetImg.ShowForeignerBmp(card, templates(), 0, folder.getRoot().getPath(), photo()).getWidth());
    }

    @Test
    public void reportsAFrontThatCannotBeSaved() throws Exception {
        String missing = folder.getRoot().getPath() + "/missing";
        assertThrows(IOException.class, () -> GetImg.ShowBmp(card(" "), templates(), 0, missing, photo()));
    }

    private static IDCardInfo card(String certType) {
        IDCardInfo info = new IDCardInfo();
        info.setcertType(certType);
        info.setPeopleName("张三");
        info.setstrChineseName("张三");
        info.setSex("男");
        info.setPeople("汉");
        info.setBirthDay(new Date(0));
        info.setAddr("香港九龙弥敦道1号");
        info.setIDCard("810000199001021234");
        info.setstrNationCode("CHN");
        info.setDepartment("1500");
        info.setStrartDate("2020.03.04");
        info.setEndDate("2030.03.04");
        info.setPassCheckID("H01234567");
        info.setissuesNum("01");
        return info;
    }

    private static Bitmap photo() {
        return Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888);
    }

    /** The application with the templates as its assets. */
    private Context templates() throws IOException {
        File apk = new File(folder.getRoot(), "templates.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (int i = 0; i < TEMPLATES.length; i++) {
                zip.putNextEntry(new ZipEntry("assets/" + TEMPLATES[i]));
                Bitmap.createBitmap(329 + i, 210, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
            }
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources app = RuntimeEnvironment.getApplication().getResources();
        final Resources resources = new Resources(assets, app.getDisplayMetrics(), app.getConfiguration());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
