package com.dorrazo.name.video;

import java.util.List;

/**
 * Answer of area/leading: {"data":{"records":[..]}}.
 */
public class AreaDataResp {
    private Page data;

    public Page getData() {
        return data;
    }

    public static class Page {
        private List<AreaBean> records;

        /**
         * Null when the answer has no records, as getData is when it has no data.
         */
        public List<AreaBean> getRecords() {
            return records;
        }
    }
}
