// Stand-in for the media engine's player interface: only the player types this library reads.
package com.tencent.mtt.video.internal.media;

public interface IMediaPlayer
{
	enum PlayerType
	{
		WONDER_PLAYER, SYSTEM_PLAYER
	}
}
