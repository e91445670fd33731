/*
 * Carries one audio state integer, fixed at construction.
 */
package com.syviria.ecnu.teacher.model;

public class OttoEvent {

	private int audioState = 0;
	
	public OttoEvent(int audioState){
		this.audioState = audioState;
	}
	
	public int getAudioState(){
		return this.audioState;
	}
}
