package com.lansosdk.box;

/**
 * Base of the runnables that report progress, completion and errors to the main thread.
 */
public class ListenerFeedback {
}
