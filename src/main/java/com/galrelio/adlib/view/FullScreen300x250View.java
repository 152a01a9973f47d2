package com.galrelio.adlib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.galrelio.adlib.R;
import com.galrelio.adlib.util.InternetState;
import com.galrelio.adlib.util.ScreenUtil;

/**
 * View da tela cheia para o IAB Medium Rectangle
 */
public class FullScreen300x250View extends RelativeLayout {
	
	private Context context;
	private ImageButton closeButton;


	public FullScreen300x250View(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public FullScreen300x250View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public FullScreen300x250View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	private void init(){
		
		// Being clickable keeps touches from reaching views behind the overlay.
		this.setClickable(true);
		
		// Stays hidden until show() succeeds.
		this.setVisibility(View.GONE);
		this.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));

		// Ocupa a tela inteira
		RelativeLayout.LayoutParams layoutParams = getParams();
		this.setLayoutParams(layoutParams);

		// Adiciona o botão de fechar
		closeButton = new ImageButton(this.context);
		closeButton.setImageResource(R.drawable.menu_btfechar);
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		// Added here so a listener can be set before show(). show() detaches it and adds it again.
		this.addView(closeButton);
	}
	
	
	public void setClickListenerCloseButton(View.OnClickListener onClickListener){
		closeButton.setOnClickListener(onClickListener);
	}
	
	
	public void show(Activity a, AdView adview){
        // Without a connection nothing changes, so a view never shown stays hidden.
        if( !InternetState.isConnectingToInternet(a) ){
            return;
        }

            // Drops the previous ad. The new adview must not still belong to another parent, or
            // addView throws.
            this.removeAllViews();
            
            // Adiciona a elementos para mostrar
            this.addView(closeButton);
            // Added after the button, so it would cover it; bringChildToFront below puts the
            // button back on top.
            this.addView(adview);

            // Seta a visibilidade se o FullScreenView para o usuário
            this.setVisibility(View.VISIBLE);
            adview.setVisibility(View.VISIBLE);

            // Aplica o tamanho dos anúncios
            adview.setLayoutParams( getParams() );

            // Aplica o tamanho do close
            closeButton.setLayoutParams( getCloseButtonParams(a, adview));
            closeButton.setVisibility(VISIBLE);

            // Traz o botão de fechar para frente do anúncio
            this.bringChildToFront(closeButton);
	}
	
	
	/**
	 *  Cria o layout do botão de fechar full screen
	 *  
	 * @param a Activity usada para converter as medidas
	 * @param adview anúncio ao qual o botão é alinhado
	 * @return LayoutParams gerado
	 */
	private RelativeLayout.LayoutParams getCloseButtonParams(Activity a, AdView adview){
		RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);		
				
		closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The ad needs an id for this rule to have an anchor.
		closeBtnParams.addRule(RelativeLayout.ALIGN_LEFT, adview.getId() );	
		int bottom = new ScreenUtil(a).convertDpiToPx( 5 );
		int left =  new ScreenUtil(a).convertDpiToPx( 10 );
		// The negative left margin pushes the button 10 dp past the ad's left edge. At density 2.0
		// that is -20 px.
		closeBtnParams.setMargins(-left, 0, 0, bottom );
		
		return closeBtnParams;
	}
	
	
	
	/**
	 * Cria os parâmetros de layout para o elemento filho ser exibido ao centro do layout
	 *  
	 * @return LayoutParams gerado
	 */
	private RelativeLayout.LayoutParams getParams(){
		// Shared by this view and the ad, so the ad fills the screen and is centred.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		return layoutParams;		
	}
	
	
	
}
