/*
 * Callbacks that LineTrigger invokes when a line's time window starts and when it ends.
 */
package app.anim;

import com.valnero.animation.data.LineInfo;

public interface LineListener
{
	void onLineStart(LineInfo lineInfo);

	void onLineEnd();
}
