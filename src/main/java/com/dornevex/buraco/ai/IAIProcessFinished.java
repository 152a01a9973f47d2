package com.dornevex.buraco.ai;

// callback interface
public interface IAIProcessFinished {
	
	// callback method
	public void onProcessFinished();

}
