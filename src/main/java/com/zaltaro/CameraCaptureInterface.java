package com.zaltaro;

public interface CameraCaptureInterface 
{
	public void saveCallBack(boolean result);
}
