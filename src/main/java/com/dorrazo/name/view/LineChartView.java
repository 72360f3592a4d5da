/*
 * Draws a line chart of up to two series, each held as an ordered map from an x label to a numeric
 * string. Y range, grid count and title come from XML attributes or setters. onMeasure stores the
 * size that drawChart lays everything out from. drawChart draws the frame, title, rotated y label,
 * grid and then both series. addData appends live points, keeps the last seven per series and
 * rescales y before redrawing. initData only merges entries and waits for the next redraw.
 */
package com.dorrazo.name.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dorrazo.name.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LineChartView extends View {
	
	private static final String TAG = "bap.LineChartView";
	
	/**
	 * 视图宽高
	 */
	private int width, height;
	/**
	 * Y轴最小值
	 */
	private int yMin = 0;
	/**
	 * Y轴最大值
	 */
	private int yMax = 100;
	/**
	 * Y轴线段数
	 */
	private int yNum = 15;
	
	/**
	 * 图表标题 #337ab7
	 */
	private String title;
	/**
	 * Y左轴Label #d43f3a
	 */
	private String yLeftLabel;
	
	/**
	 * 颜色定义
	 */
	private String colorTitle = "#337ab7";
	private String colorYLeftLabel = "#d43f3a";
	private String colorYLeftData = "#5cb85c";
	private String colorXBottomData = "#eea236";
	private String colorReferenceLine = "#d8d8d8";
	private String colorDataBG = "#efefef";
	/**
	 * Series one is drawn with the three colours marked 1 and series two with the three marked 2.
	 * Every colour string is parsed with Color.parseColor at each draw.
	 */
	private String colorDataLine1 = "#FF4081";
	private String colorDataLabel1 = "#d43f3a";
	private String colorDataCircle1 = "#cd2222";
	private String colorDataLine2 = "#58ADE3";
	private String colorDataLabel2 = "#0176DA";
	private String colorDataCircle2 = "#3090DC";
	
	/**
	 * 数据单位
	 */
	private String dataUnit;
	
	/**
	 * 绘图数据
	 */
	private Map<String, String> map1 = new LinkedHashMap<String, String>();
	/**
	 * Insertion order sets the left-to-right plotting order and lets addData drop the oldest key
	 * first. Each value must parse as a number, or drawing and rescaling throw
	 * NumberFormatException.
	 */
	private Map<String, String> map2 = new LinkedHashMap<String, String>();

	
	/**
	 * With this constructor, title and the y label stay null and are skipped when drawing, and the
	 * y range keeps its field defaults.
	 */
	public LineChartView(Context context) {
		super(context);
	}
	
	/**
	 * Any attribute that is not set falls back to the field's initial value, such as yMin 0, yMax
	 * 100 and yNum 15.
	 */
	public LineChartView(Context context, AttributeSet attrs) {
		//此地方调用了父类的构造方法
		super(context, attrs);
		//创建了一个属性管理器，可以通过使用属性管理器去获取设置在组件上的属性值
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineChartView);
		//从属性管理器中获取自定义属性值
		title = ta.getString(R.styleable.LineChartView_lcTitle);
		yLeftLabel = ta.getString(R.styleable.LineChartView_lcYLeftLabel);
		dataUnit = ta.getString(R.styleable.LineChartView_lcDataUnit);
		//从属性管理器中获取自定义属性值---最小值
		yMin = ta.getInt(R.styleable.LineChartView_lcYMin, yMin);
		//从属性管理器中获取自定义属性值---最大值
		yMax = ta.getInt(R.styleable.LineChartView_lcYMax, yMax);
		//从属性管理器中获取自定义属性值---单位线段个数
		yNum = ta.getInt(R.styleable.LineChartView_lcYNum, yNum);
		// 回收属性管理器
		ta.recycle();
		Log.i(TAG, "构造方法");
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Log.i(TAG, "准备绘图");
		super.onDraw(canvas);
		// 在此自定义绘图
		drawChart(canvas);
	}
	
	/**
	 * 绘图
	 */
	private void drawChart(Canvas canvas){
		
		Log.i(TAG, "----------开始绘图------------>");
		
		/**
		 * 网格参数
		 */
		Paint paint = new Paint();

		// The outer frame is inset 10 px at each side. Every coordinate below depends on width and
		// height, which stay 0 until onMeasure runs.
		RectF chartRect = new RectF(10, 0, width - 10, height);

		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		canvas.drawRoundRect(chartRect, 10, 10, paint);
		
		/**
		 * 绘图标题
		 */
		Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		//设置笔触的粗细程度
		titlePaint.setStrokeWidth(3); 
		//设置笔触字体的大小
		titlePaint.setTextSize(30);
		//设置绘图字体颜色
		titlePaint.setColor(Color.parseColor(colorTitle));
		titlePaint.setTextAlign(Paint.Align.CENTER);
		//设置绘制字符串的内容及起始位置,并且传入画笔
		if (title != null) canvas.drawText(title, chartRect.centerX(), 40, titlePaint);
		
		/**
		 * Y左轴文本Label
		 */
		Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setStrokeWidth(3); 
		axisPaint.setTextSize(15);
		axisPaint.setColor(Color.parseColor(colorYLeftLabel));
		axisPaint.setTextAlign(Paint.Align.CENTER);
		// The canvas is rotated a quarter turn about (30, centerY) so that the label reads bottom
		// to top. It is rotated back straight after, because later drawing assumes an unrotated
		// canvas.
		canvas.rotate(-90, 30, chartRect.centerY()); 
		if (yLeftLabel != null) canvas.drawText(yLeftLabel, 30, chartRect.centerY(), axisPaint);
		canvas.rotate(90, 30, chartRect.centerY());
		// The plot area spans x from 60 to tableWidth + 40 and y from 50 to tableHeight + 50,
		// leaving 100 px in each direction for labels.
		int tableWidth = width - 100;
		int tableHeight = height - 100;
		
		/**
		 * 绘制背景
		 */
		axisPaint.setColor(Color.parseColor(colorDataBG));
		axisPaint.setStyle(Paint.Style.FILL);
		
		chartRect = new RectF(60, 50, tableWidth + 40, tableHeight + 50);
		canvas.drawRect(chartRect, axisPaint);
		
		
		
		/**
		 * Y轴刻度
		 */
		int startX = 60; 
		int stopX = tableWidth + 40;
		
		// This is the pixel gap between grid lines. yNum must be at least 2, because with 1 the
		// integer division by zero throws. For example, height 500 gives tableHeight 400, and 400
		// / 14 = 28 px.
		int yFlex = (int)Math.floor(tableHeight / (yNum - 1));
		
		int yTextValue = 0;
		// This is the value step per grid line; the default 0..100 over 14 gaps gives 7. Because
		// it is floored, the top line can read below yMax; a range narrower than the gaps steps by 1.
		int yValueFlex = Math.max(1, (int)Math.floor((yMax - yMin) / (yNum - 1)));
		
        for(int i = 0; i < yNum; i++){
        	yTextValue = yMin + i * yValueFlex;
        	// i = 0 is the bottom line at tableHeight + 50. With the example numbers the lines run
        	// from y = 450 up to 450 - 14 × 28 = 58.
        	int y = tableHeight - i * yFlex + 50;
        	// Y轴刻度Label颜色
        	axisPaint.setColor(Color.parseColor(colorYLeftData));
        	// 绘制Y轴刻度label
			canvas.drawText(yTextValue + "", 45, y, axisPaint);
			// 绘制Y轴刻度线 #d8d8d8
			axisPaint.setColor(Color.parseColor(colorReferenceLine));
			canvas.drawLine(startX, y, stopX, y, axisPaint);
		}
        
        // With no first-series data only the grid is drawn, and the second series is skipped as
        // well.
        if(map1.size() == 0){
        	return;
        }
        
        /**
		 * 绘制X轴label
		 */
        // 图Bar个数
        int count = map1.size();
        // 单个Bar宽度
        int barWidth = (int)Math.floor(tableWidth / count);

        int index = 0;
        Integer preX = null, preY = null;
        
        for(String key : map1.keySet()){
        	String value = map1.get(key);
        	int y1 = (int)Math.round(Double.parseDouble(value));
        	
        	// 每根Bar开始位置
        	int xPadding = 60;
        	
        	startX = xPadding + index * barWidth;
        	
        	// 连线 X数据坐标
        	int x = startX + 10;
        	// 文本X轴Name
        	axisPaint.setColor(Color.parseColor(colorXBottomData));
        	axisPaint.setTextSize(18);
			
        	// The key label sits 20 px below the plot area, centred on the point's x.
        	canvas.drawText(key, x, tableHeight + 70, axisPaint);
        	
        	// 连线 Y数据坐标
        	int y = tableHeight - (y1 - yMin) * yFlex / yValueFlex + 50;
        	// 绘制数据点
        	axisPaint.setColor(Color.parseColor(colorDataCircle1));
			// The y above maps a value through the grid scale, multiplying before dividing to keep
			// integer precision. With yMin 0, yValueFlex 7 and yFlex 28, the value 35 lies 35 × 28
			// / 7 = 140 px above the bottom line. Values outside the range land outside the
			// background.
			canvas.drawCircle(x, y, 5, axisPaint);
			
			// 显示数据标签
			axisPaint.setColor(Color.parseColor(colorDataLabel1));
			axisPaint.setTextSize(20);
			canvas.drawText(value, x + 20, y, axisPaint);
			axisPaint.setTextSize(14);
			
			// 与上一个数据点连线
			if(preX != null){
				axisPaint.setColor(Color.parseColor(colorDataLine1));
				canvas.drawLine(preX, preY, x, y, axisPaint);
			}
			
			// The point is kept so that the next entry draws the connecting segment from it. The
			// first entry has no previous point and gets no segment.
			preX = x;
			preY = y;
			index++;
        }
        
        // Resetting these makes the second series start at slot 0 and keeps it from being joined
        // to the first series' last point.
        index = 0;
		preX = null; preY = null;
		
        // The second series uses the slot width worked out from the first series' size and its own
        // entry order, not matching keys. Its keys are not drawn, and any extra entries continue
        // to the right past the first series' slots.
        for(String key : map2.keySet()){
        	String value = map2.get(key);
        	int y1 = (int)Math.round(Double.parseDouble(value));
        	
        	// 每根Bar开始位置
        	int xPadding = 60;
        	startX = xPadding + index * barWidth;
        	
        	// 连线 X数据坐标
        	int x = startX + 10;
        	
        	// 连线 Y数据坐标
        	int y = tableHeight - (y1 - yMin) * yFlex / yValueFlex + 50;
        	// 绘制数据点
        	axisPaint.setColor(Color.parseColor(colorDataCircle2));
			canvas.drawCircle(x, y, 5, axisPaint);
			
			// 显示数据标签
			axisPaint.setColor(Color.parseColor(colorDataLabel2));
			axisPaint.setTextSize(20);
			canvas.drawText(value, x + 20, y, axisPaint);
			axisPaint.setTextSize(14);
			
			// 与上一个数据点连线
			if(preX != null){
				axisPaint.setColor(Color.parseColor(colorDataLine2));
				canvas.drawLine(preX, preY, x, y, axisPaint);
			}
			
			preX = x;
			preY = y;
			index++;
        }
	}
	
	/**
	 * 初始化数据
	 * @param map1
	 * @param map2
	 */
	public void initData(Map<String, String> map1, Map<String, String> map2){
		
		// Entries are merged into the existing maps. A key that is already present gets its value
		// replaced and keeps its position. The y range is not recomputed and no redraw is
		// requested.
		if(map1 != null) {
			for(String key : map1.keySet()) {
				this.map1.put(key, map1.get(key));
			}
		}
		
		if(map2 != null) {
			for(String key : map2.keySet()) {
				this.map2.put(key, map2.get(key));
			}
		}
		
	}
	
	/**
	 * 添加实时数据
	 */
	public void addData(String key, String... values){

		// At least one value is required, or values[0] throws. An existing key is updated in place
		// and does not move.
		this.map1.put(key, values[0]);
		
		// 超出数量时移除最早的数据
		if(map1.size() >= 8) {
			// When the map reaches 8 entries its first, oldest key is removed, so each series
			// keeps at most 7 points.
			Iterator<String> iterator = map1.keySet().iterator();
			if(iterator.hasNext()) {
				map1.remove(iterator.next());
			}
		}
		
		// The second series is updated only when exactly two values are passed. With three or
		// more, it is left unchanged.
		if(values.length == 2) {
			this.map2.put(key, values[1]);
			// 超出数量时移除最早的数据
			if(map2.size() >= 8) {
				Iterator<String> iterator = map2.keySet().iterator();
				if(iterator.hasNext()) {
					map2.remove(iterator.next());
				}
			}
		}
		
		resetYMinMax();
		
		Log.i(TAG, map1.size() + " # " + map2.size());
		
		// This requests a redraw, so the new point and range appear on the next onDraw.
		invalidate();
	}
	
	/**
	 * 重置最大值最小值
	 */
	private void resetYMinMax(){
    	// Both bounds start at 100, so the range always covers 100. For example, data between 20
    	// and 60 gives yMin 10 and yMax 110. This call overwrites any value set through setyMin or
    	// setyMax.
    	float min = 100, max = 100;
    	if(map1 != null && map1.size() > 0){
    		for(String key : map1.keySet()){
    			float val = Float.parseFloat(map1.get(key));
    			if(val > max) max = val;
    			if(val < min) min = val;
    		}
    	}
    	if(map2 != null && map2.size() > 0){
    		for(String key : map2.keySet()){
    			float val = Float.parseFloat(map2.get(key));
    			if(val > max) max = val;
    			if(val < min) min = val;
    		}
    	}
    	yMax = Math.round(max + 10);
    	yMin = Math.round(min - 10);
    	
    	Log.i(TAG, "--------------------" + yMax + "=" + yMin);
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// drawChart lays out from the sizes taken from the measure specs.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
	}

	public void setDataUnit(String dataUnit) {
		this.dataUnit = dataUnit;
	}

	public void setyLeftLabel(String yLeftLabel) {
		this.yLeftLabel = yLeftLabel;
	}

	/**
	 * The y setters and setyNum apply only on the next redraw, since none of them calls
	 * invalidate. setyNum needs a value of at least 2.
	 */
	public void setyMax(int yMax) {
		this.yMax = yMax;
	}

	public void setyMin(int yMin) {
		this.yMin = yMin;
	}

	public void setyNum(int yNum) {
		this.yNum = yNum;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	
}
