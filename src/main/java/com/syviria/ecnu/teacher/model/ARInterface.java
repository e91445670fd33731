/*
 * Callbacks a host implements so actions can show or hide images, websites and videos, play or
 * stop audio, and add 3D buttons.
 */
package com.syviria.ecnu.teacher.model;

public interface ARInterface
{
	public void showImage(Image2D image);
	public void hideImage(Image2D image);
	
	public void showWebsite(Website website);
	public void hideWebsite(Website website);

	public void showVideo(Video2D video);
	public void hideVideo(Video2D video);
	
	
	public void playAudio(Audio audio);
	/**
	 * Audio.noResponseEvent passes true here and names no particular audio.
	 */
	public void stopAudio(boolean isStopImmediately);

	public void addView(Button3D button);
}
