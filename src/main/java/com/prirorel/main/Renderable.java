package com.prirorel.main;

import android.graphics.Canvas;

/**
 * Represents a renderable entity
 * 
 */
public interface Renderable {
    /**
     * This method contains code to render the underlying entity
     * 
     * @param canvas the canvas to be used while rendering
     */
    void render(Canvas canvas);
}
