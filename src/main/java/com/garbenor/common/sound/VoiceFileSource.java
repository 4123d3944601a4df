/*
 * Supplies the file path of a voice recording as a string.
 */
package com.garbenor.common.sound;

public interface VoiceFileSource {
	public String getVoiceFilePath();
}
