/*
 * Stand-in for ACProgressLite's cc.cloudist.acplibrary.ACProgressFlower (not served): a progress
 * Dialog showing a turning "flower" of twelve petals on a rounded, see-through dark square. The
 * petal at the head has the theme colour, the others the fade colour. It always turns clockwise;
 * the direction value is not read.
 */
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ACProgressFlower extends Dialog {

    private static final int PETALS = 12;

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int size = (int) (100 * builder.context.getResources().getDisplayMetrics().density);
        setContentView(new FlowerView(builder), new ViewGroup.LayoutParams(size, size));
    }

    public static class Builder {
        private final Context context;
        private int direction;
        private int themeColor = Color.WHITE;
        private int fadeColor = Color.DKGRAY;
        private float bgAlpha = 0.5f;
        private float bgCornerRadius;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder direction(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            this.fadeColor = fadeColor;
            return this;
        }

        public Builder bgAlpha(float bgAlpha) {
            this.bgAlpha = bgAlpha;
            return this;
        }

        public Builder bgCornerRadius(float bgCornerRadius) {
            this.bgCornerRadius = bgCornerRadius;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }

    private static class FlowerView extends View {
        private final Builder builder;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private int head;

        private final Runnable turn = new Runnable() {
            @Override
            public void run() {
                head = (head + 1) % PETALS;
                invalidate();
                postDelayed(this, 1000 / PETALS);
            }
        };

        FlowerView(Builder builder) {
            super(builder.context);
            this.builder = builder;
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            postDelayed(turn, 1000 / PETALS);
        }

        @Override
        protected void onDetachedFromWindow() {
            removeCallbacks(turn);
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float size = Math.min(getWidth(), getHeight());
            rect.set(0, 0, getWidth(), getHeight());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb((int) (builder.bgAlpha * 255), 0, 0, 0));
            canvas.drawRoundRect(rect, builder.bgCornerRadius, builder.bgCornerRadius, paint);

            paint.setStrokeWidth(size / 20);
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            for (int i = 0; i < PETALS; i++) {
                double angle = 2 * Math.PI * i / PETALS - Math.PI / 2;
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                paint.setColor(i == head ? builder.themeColor : builder.fadeColor);
                canvas.drawLine(cx + cos * size / 8, cy + sin * size / 8, cx + cos * size / 3, cy + sin * size / 3, paint);
            }
        }
    }
}
