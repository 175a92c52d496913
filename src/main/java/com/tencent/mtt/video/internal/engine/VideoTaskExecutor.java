package com.tencent.mtt.video.internal.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the player's slow work, such as frame grabs, on a background thread.
 */
public class VideoTaskExecutor
{
	private static final VideoTaskExecutor INSTANCE = new VideoTaskExecutor();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static VideoTaskExecutor getInstance()
	{
		return INSTANCE;
	}

	public void execute(Runnable task)
	{
		executor.execute(task);
	}
}
