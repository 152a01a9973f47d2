package com.galrelio.adlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Every method except convertDpiToPx(Context, int) uses activity, so they need the Activity
 * constructor.
 */
public class ScreenUtil {

	
	/**
	 * Saber o tipo do dispositivo
	 * **/
	public static final int PHONE_DEVICES_SMALL	= 0;
	public static final int PHONE_DEVICES 		= 1;
	public static final int TABLET_7_8_IN 		= 2;
	public static final int TABLET_BIGGER_8 	= 3;
	
	
	/**
	 * Tamanho de tela, em polegadas, usado como referência para classificar tablets
	 * */
	public static final int TABLET_MIN_SCREEN_INCHES = 8;
	
	
	private Activity activity;
	
	
	
	public ScreenUtil(Activity act){
		this.activity = act;
	}

    public ScreenUtil(){
    }
	
	
	/**Retorna o tamanho da tela em polegadas*/
	public double getDeviceScreenSize(){
		try{
	        DisplayMetrics dm = new DisplayMetrics();
	        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        // Diagonal in inches. Example: 1080x1920 px at 480 dpi gives 2.25 in and 4.0 in, and
	        // sqrt(5.06 + 16) ≈ 4.59 in.
	        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
	        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
	        return Math.sqrt(x+y);
		}
		catch(Exception e){}
		// Returns 0 on any failure, including a null activity. getTypeOfScreen then treats the
		// device as phone-sized.
		return 0;

	}


    public String getDeviceScreenSizeString(){
        StringBuffer returnStringBuffer = new StringBuffer();
        try{
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            returnStringBuffer.append(dm.widthPixels + "x" + dm.heightPixels);
            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
            double y = Math.pow(dm.heightPixels/dm.ydpi,2);
            // Uses the default locale, so the decimal separator can be a comma.
            returnStringBuffer.append(String.format(" ( %.1f in)", Math.sqrt(x+y)));

        }
        catch(Exception e){}

        return returnStringBuffer.toString();
    }

    /**
     * Verifica se o dispositivo tem as mesmas dimensões que um telefone
     *
     * @return Devolve Verdadeiro se tem
     */
    private boolean isDeviceHasMobileResolution(){
        boolean result = false;

        // Obter as dimensões
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        LogAd.info("DP: " + dpWidth + "x" + dpHeight);

        // Under 550 dp wide counts as phone-like whatever the physical size. Example: 1200 px at
        // density 2.0 is 600 dp. Width follows the current orientation, so rotating can change the
        // answer.
        if (dpWidth < 550.0f){
            result = true;
        }

        return result;
    }
	
	public int convertDpiToPx(int i){
		Resources r = activity.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i,r.getDisplayMetrics());
		// Truncates toward zero. Example: 5 dp at density 1.5 is 7.5 px, returned as 7.
		return (int)px;
	}

	public int convertDpiToPx(Context context, int i){
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i,r.getDisplayMetrics());
		return (int)px;
	}
	
	/**
	 * RETORNA O TIPO DE TELA DO DISPOSITIVO
	 * Tela pequena                           = 0
	 * Tela normal ou grande com cara de phone = 1
	 * Tela grande maior que 7"               = 2
	 * Demais telas                           = 3
	 *
	 * @return o tipo de tela do aparelho
	 */
	public int getTypeOfScreen(){
		int screenSize = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

		switch (screenSize) {
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            return ScreenUtil.PHONE_DEVICES;

        case Configuration.SCREENLAYOUT_SIZE_LARGE:

            // Verifica se o dispositivo tem resolução de telefone
            double inches = getDeviceScreenSize();
            // The threshold is 7 inches (8 - 1). Large layouts at or below that, or narrow in dp,
            // count as phones.
            if(inches <= TABLET_MIN_SCREEN_INCHES - 1 || isDeviceHasMobileResolution()){
                return ScreenUtil.PHONE_DEVICES;
            }
            else {
                return ScreenUtil.TABLET_7_8_IN;
            }
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            return ScreenUtil.PHONE_DEVICES_SMALL;

        // Xlarge and any unrecognised size bucket, including undefined, map to the biggest tablet
        // type.
        case Configuration.SCREENLAYOUT_SIZE_XLARGE :
        default:
        	return ScreenUtil.TABLET_BIGGER_8;                	
       } 
	}
		
}
