/*
 * Replaces ProgressBar's own drawing, since onDraw never calls super. It draws a horizontal stroke
 * along the bottom edge, coloured up to the progress point and light grey beyond it, with a text
 * label centred over the bar. Every constructor calls defaultSettings to set up fonts, colours and
 * stroke width. The setters change the colour or text and call invalidate to redraw.
 */
package fusion.spectrum.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ProgressBar;

public class TextProgressBarNew extends ProgressBar {
    private String text;
    private Paint textPaint;

    private Paint progressPaint;
    private int lineColor;
    private int progressColor;
    private float lineWidth;

    public TextProgressBarNew(Context context) {
        super(context);
        defaultSettings();
    }

    public TextProgressBarNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultSettings();
    }

    public TextProgressBarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultSettings();
    }

    public void defaultSettings() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        text = "N/A";
        textPaint = new Paint();
        textPaint.setColor(Color.rgb(112,112,112));
        // 16 sp: scaledDensity includes the user's font-size setting, so the label grows with it.
        float fontPixelSize = metrics.scaledDensity * 16;
        textPaint.setTextSize(fontPixelSize);

        textPaint.clearShadowLayer();
        textPaint.setFilterBitmap(true);
        textPaint.setStyle(Paint.Style.FILL);
        // Loaded from assets each time a bar is built; a missing file makes createFromAsset throw.
        Typeface custom_font = Typeface.createFromAsset(this.getContext().getAssets(),"fonts/roboto.medium.ttf");
        Typeface tf = Typeface.create(custom_font, Typeface.BOLD);
        textPaint.setTypeface(tf);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);

        progressColor = Color.rgb(255, 0, 0);
        lineColor = Color.rgb(246,246,246);
        // The stroke is centred on the bottom edge, so half of its 1500 dp reaches 750 dp upward;
        // for any view shorter than that, the bars fill the whole height.
        lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1500, metrics);

        textPaint.clearShadowLayer();
        textPaint.setFilterBitmap(true);
        textPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        // Get progressbar dimensions
        int h = getHeight() ;
        int w = getWidth() ;

        // Divides by a fixed 100 rather than getMax(). Width 400 at progress 25 gives x = 100.
        int x=(int)(w * getProgress() / 100.0f);

        progressPaint.setStrokeWidth(lineWidth);

        //set progress
        progressPaint.setColor(progressColor);
        canvas.drawLine(0, h, x, h, progressPaint);

        //set no progress
        progressPaint.setColor(lineColor);
        canvas.drawLine(x, h, w, h, progressPaint);

        Rect bounds = new Rect();
        // Measures a fixed sample, not text, so the vertical position does not shift with the
        // text's letters. Horizontally the text is centred by its own width.
        textPaint.getTextBounds("ABCDpqgyj", 0, 9, bounds);
        int x1 = getWidth() / 2 - (int) (textPaint.measureText(text) / 2);
        int y = getHeight() / 2 - bounds.centerY();
        canvas.drawText(text, x1, y, textPaint);
    }

    /**
     * Calling invalidate schedules onDraw so the new colour shows; the setters below do the same.
     */
    public synchronized void setBarColor(int color) {
        progressColor = color;
        drawableStateChanged();
        invalidate();
    }

    public synchronized void setText(String text) {
        this.text = text;
        drawableStateChanged();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        drawableStateChanged();
        invalidate();
    }

    public String getText() {
        return text;
    }

}
