/*
 * A toggle button painted by hand as a rectangle. Its draw override paints a sweep gradient
 * centred in the view, then a tiled metal texture on top, then the play or pause icon chosen by
 * the checked state and centred, then a black stroked border. While pressed it also fills with the
 * pressed colour. super.draw is not called, so the ToggleButton's own background and text are not
 * painted. The constructor decodes the bitmaps once, and onSizeChanged sets the bounds and the
 * gradient centre that draw relies on. onTouch, when registered as a listener, forces redraws
 * during a touch.
 */
package com.belberio.equalizerplus.utils.ui.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.DrawableConfig;

public class LandscapePlayToggleButton extends ToggleButton implements View.OnTouchListener {
    
    /**
     * The default of 8 is replaced in the constructor by a dimension resource.
     */
    private float borderWidth = 8;
    
    protected ShapeDrawable drawable;
    private Bitmap bitmapIconPause;
    private Bitmap bitmapIconPlay;
    private Paint border;
    private SweepGradient gradient;
    
    //Overlay texture
    private Bitmap bitmapOverlay;
    private Shader shaderOverlay;
    
    /**
     * Both stay 0 until the first onSizeChanged.
     */
    private int width = 0;
    private int height = 0;
    
    private Paint paintPressed;
        
    public LandscapePlayToggleButton(Context context, AttributeSet attributes) {
        super(context, attributes);
        
        borderWidth = context.getResources().getDimensionPixelOffset(R.dimen.dim_player_button_play_border);
        
        drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setColor(0xFFFFFFFF);
        
        // The size is not known yet, so this gradient is centred at (0, 0); onSizeChanged replaces
        // it.
        gradient = new SweepGradient(width * 0.5f, height * 0.5f, DrawableConfig.playPauseButtonColors, DrawableConfig.playPauseButtonColorsPositions);
        
        Resources res = getResources();
        bitmapIconPause = BitmapFactory.decodeResource(res, DrawableConfig.drawablePauseButton);
        bitmapIconPlay = BitmapFactory.decodeResource(res, DrawableConfig.drawablePlayButton);
        
        border = new Paint();
        border.setColor(Color.BLACK);
        border.setStrokeWidth(borderWidth);
        border.setAntiAlias(true);
        border.setStrokeCap(Paint.Cap.BUTT);
        border.setStyle(Paint.Style.STROKE);
        
        paintPressed = new Paint();
        paintPressed.setColor(context.getResources().getColor(R.color.button_state_pressed_black));

        //Overlay texture
        bitmapOverlay = BitmapFactory.decodeResource(res, R.drawable.overlay_texture_metal);
        // REPEAT tiles the texture across the rectangle in both directions.
        shaderOverlay = new BitmapShader(bitmapOverlay, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        width = w;
        height = h;
        
        drawable.setBounds(0, 0, width, height);
        
        // Rebuilt for each size so the sweep is centred; for example, 200x80 gives a centre of
        // (100, 40).
        gradient = new SweepGradient(width * 0.5f, height * 0.5f, DrawableConfig.playPauseButtonColors, DrawableConfig.playPauseButtonColorsPositions);
                
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    public void draw(Canvas canvas) { 
    	// One Paint serves both passes; only its shader and filtering change between them.
    	Paint paint = drawable.getPaint();
    	// Filtering is off for the gradient and turned on for the texture pass below.
    	paint.setFilterBitmap(false);
    	paint.setShader(gradient);
        drawable.draw(canvas);
        
        //Overlay texture
    	paint.setFilterBitmap(true);
    	paint.setShader(shaderOverlay);
        // The second pass uses the same rectangle, so the texture covers the gradient exactly.
        drawable.draw(canvas);
        
        Bitmap bitmap;
        if(isChecked()){
            bitmap = bitmapIconPause;
        }else{
            bitmap = bitmapIconPlay;
        }
        
        Rect src = drawable.getBounds();
        
        // Centres the icon; for example, a 100-pixel-wide view and a 40-pixel icon give dx = 30.
        int dx = (int) ((src.width() - bitmap.getWidth()) * 0.5f);
        int dy = (int) ((src.height() - bitmap.getHeight()) * 0.5f);
        
        canvas.drawBitmap(bitmap, dx, dy, null);
        
        // The stroke is centred on the edge. Each side is inset by half the border width; e.g.
        // a width of 8 gives an inset of 4.
        Rect rect = new Rect(
                (int)(borderWidth * 0.5f), 
                (int)(borderWidth * 0.5f), 
                src.width() - (int)(borderWidth * 0.5f), 
                src.height() - (int)(borderWidth * 0.5f)
                );

        canvas.drawRect(rect, border);
                
        if(isPressed())
        {
            // The pressed colour fills the same inset rectangle over everything drawn before.
            canvas.drawRect(rect, paintPressed);   
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        switch (event.getAction()) {
        
            case MotionEvent.ACTION_DOWN:
                // postInvalidate queues a redraw, so the pressed fill in draw appears or clears as
                // the touch changes.
                postInvalidate(); 
                break;
                
            case MotionEvent.ACTION_MOVE:
                postInvalidate(); 
                break;
                
            case MotionEvent.ACTION_UP:
                postInvalidate(); 
                break;
        }

        // Always forwards to this view's own onTouchEvent, whatever v is, and returns its result.
        return super.onTouchEvent(event);
    } 
}
