package fusion.spectrum.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A canister drawn as an outlined box whose lower fillPercent (0..100) is filled in the colourant's
 * colour, labelled with colorantName when set. The fields are read each time the view draws.
 */
public class DrawCylinder extends View {

    public int fillPercent;
    public int red, green, blue;
    public String colorantName;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawCylinder(Context context) {
        super(context);
    }

    public DrawCylinder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int percent = Math.max(0, Math.min(100, fillPercent));
        float top = height - height * percent / 100f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(red, green, blue));
        canvas.drawRect(0, top, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(1, 1, width - 1, height - 1, paint);

        if (colorantName != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Math.max(10, width / 3f));
            // Dark text on light colourants, white text on dark ones.
            paint.setColor((red * 299 + green * 587 + blue * 114) / 1000 > 128 ? Color.BLACK : Color.WHITE);
            canvas.drawText(colorantName, width / 2f, height - paint.getTextSize() / 2, paint);
        }
    }
}
