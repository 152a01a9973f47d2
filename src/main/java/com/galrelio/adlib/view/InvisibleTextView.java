/*
 * A TextView whose text holds a Gson-serialized object, so the data travels with the view. One
 * overload stores any object's JSON; the varargs one wraps a banner type and its attributes into a
 * single JSON object.
 */
package com.galrelio.adlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galrelio.adlib.R;
import com.galrelio.adlib.enuns.SmartAdBannerType;

public class InvisibleTextView extends TextView {
	private Context context;
	private TextPaint mTextPaint;
	private float mTextWidth;
	private float mTextHeight;

	public InvisibleTextView(Context context) {
		super(context);
		this.context = context;
		init(null, 0);
	}

	public InvisibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs, 0);
	}

	public InvisibleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.InvisibleTextView, defStyle, 0);

		// No attribute is read before the array is returned to the pool.
		a.recycle();

	}

	/*
	 * Salva o o objeto recebe e o transforma em JSON salvando o mesmo no
	 * TextView.
	 */
	public void setObjectInPixel(Object obj) {
		Gson gson = new Gson();
		// A null argument serializes to the text "null".
		String objInJson = gson.toJson(obj);
		this.setText(objInJson);
	}

	/*
	 * Salva o JSON de acordo com o tipo de banner e os atributos enviados
	 */
	public void setObjectInPixel(Object... obj) {
		Gson gson = new Gson();
		// obj[0] must be a SmartAdBannerType and obj[1] must exist, or this throws; one-argument
		// calls resolve to the overload above instead. The text becomes
		// {"bannerType":…,"attributes":…}.
		SmartAdBannerType bannerType = (SmartAdBannerType) obj[0];
		JsonObject jsonObject = new JsonObject();
		jsonObject.add("bannerType", gson.toJsonTree(bannerType));
		jsonObject.add("attributes", gson.toJsonTree(obj[1]));
		String objInJson = gson.toJson(jsonObject);
		this.setText(objInJson);
	}

}
