/*
 * An editable custom video layout. Panes are added, moved or removed by their x and y position
 * within a logical width and height, and apply() is called as a separate step.
 */
package com.dallezo.mediaengine;

public interface CustomVideoLayout extends MediaEngineObject {
	int getLogicalHeight();
	int getLogicalWidth();
	void addPane(DVCustomVideoLayoutVideoSource videoSource, Participant participant, int xPosition, int yPosition, int width, int height);
	void removePane(int xPosition, int yPosition);
	void editPane(int xPosition, int yPosition, int newXPosition, int newYPosition, int width, int height);
	void apply();
}
