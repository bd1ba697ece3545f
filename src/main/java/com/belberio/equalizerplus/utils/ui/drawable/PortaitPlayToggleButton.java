/*
 * A toggle button painted by hand as an oval. Its draw override paints a sweep gradient centred in
 * the view, then a mirrored metal texture on top, then the play or pause icon chosen by the
 * checked state and centred, then a black circular border. While pressed it also fills with the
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
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.DrawableConfig;

public class PortaitPlayToggleButton extends ToggleButton implements View.OnTouchListener {
    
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
    
    public PortaitPlayToggleButton(Context context, AttributeSet attributes) {
        super(context, attributes);
        
        borderWidth = context.getResources().getDimensionPixelOffset(R.dimen.dim_player_button_play_border);
        
        drawable = new ShapeDrawable(new OvalShape());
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
        
        //On Press blend color
        paintPressed = new Paint();
        paintPressed.setColor(context.getResources().getColor(R.color.button_state_pressed_black));
        
        //Overlay texture
        bitmapOverlay = BitmapFactory.decodeResource(res, R.drawable.overlay_texture_metal);
        // MIRROR flips alternate tiles, unlike the landscape button's plain repeat.
        shaderOverlay = new BitmapShader(bitmapOverlay, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        width = w;
        height = h;
        
        drawable.setBounds(0, 0, width, height);
        
        // Rebuilt for each size so the sweep is centred on the oval.
        gradient = new SweepGradient(width * 0.5f, height * 0.5f, DrawableConfig.playPauseButtonColors, DrawableConfig.playPauseButtonColorsPositions);
                
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    public void draw(Canvas canvas) { 
    	// One Paint serves both passes; only its shader and filtering change between them.
    	Paint paint = drawable.getPaint();
    	paint.setFilterBitmap(false);
    	paint.setShader(gradient);
        drawable.draw(canvas);
        
        //Overlay texture
    	paint.setFilterBitmap(true);
    	paint.setShader(shaderOverlay);
        // The second pass fills the same oval, so the texture covers the gradient exactly.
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
        
        // The radius uses the width only. For example, a width of 100 and a border of 8 give (100
        // - 4) * 0.5 = 48, centred at (50, height/2).
        canvas.drawCircle(src.width() * 0.5f, src.height() * 0.5f, (int) (((src.width()) - borderWidth * 0.5f) * 0.5f), border);
        
        if(isPressed())
        {
            // The pressed fill is a full disc of the same radius drawn over the icon.
            canvas.drawCircle(src.width() * 0.5f, src.height() * 0.5f, (int) (((src.width()) - borderWidth * 0.5f) * 0.5f), paintPressed);            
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
