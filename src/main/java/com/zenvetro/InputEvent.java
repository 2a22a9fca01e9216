/*
 * Carries one touch or key input and queues it on a Handler as message 2, which GameHandler passes
 * to l.m. Ordinary presses are debounced and their releases held back, using static state shared
 * by all events and reset by GameActivity.resetState; priority-1 events and dispatchDelayed skip
 * both checks.
 */
package com.zenvetro;

import android.os.Handler;

final class InputEvent {

	public int posX, posY, key, priority, sendMode;
	public static long lastSentTime = 0;
	public static boolean pendingSend = true;
	private static int throttleMs = 600;
	private static int debounceMs = 800;

	public InputEvent (int x, int y, int key, int priority, int send) {
		posX = x; posY = y; this.key = key; this.priority = priority; sendMode = send;
	}

	public final void dispatch(Handler handler) {
		if (priority == 1) {
			handler.sendMessage(handler.obtainMessage(2, this));
		} else {
			final long currentTime = System.currentTimeMillis();
			switch (sendMode) {
			case 0:
				// press: ignored if it follows the previous one too closely
				if (currentTime - lastSentTime > debounceMs) {
					lastSentTime = currentTime;
					handler.sendMessage(handler.obtainMessage(2, this));
					pendingSend = true;
				} else {
					pendingSend = false;
				}
				break;
			case 1: {
				// release: sent only for an accepted press, no earlier than throttleMs after it
				final long delta = currentTime - lastSentTime;
				if (pendingSend) {
					if (delta < throttleMs) {
						// E.g. a release 200 ms after its press waits 600 - 200 = 400 ms, arriving
						// 600 ms after the press.
						handler.sendMessageDelayed(handler.obtainMessage(2, this), (throttleMs - delta));
					} else {
						handler.sendMessage(handler.obtainMessage(2, this));
					}
				}
				break;
			}
			case 2:
				// move
				handler.sendMessage(handler.obtainMessage(2, this));
				break;
			default:
				break;
			}
		}
	}

	public final void dispatchDelayed(Handler handler) {
		handler.sendMessageDelayed(handler.obtainMessage(2, this), 0);
	}
}
