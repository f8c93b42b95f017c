/*
 * Plays a video from a URL onto a SurfaceView and keeps a SeekBar in step with it. When the
 * surface is created, a fresh MediaPlayer is bound to it. A URL is then loaded either by
 * onCreateVedio, which builds another player, or by playerVedioByUrl, which resets the existing
 * one. Both prepare synchronously, and onPrepared starts playback once a nonzero video size is
 * known. A timer ticks every second on a background thread and asks m_handler to copy the playback
 * position into the seek bar, while stopVedio releases and clears the player.
 */
package zaldevik.yys.vedio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerVedio implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,SurfaceHolder.Callback{
	
	public MediaPlayer m_mediaPlayer;
	private SurfaceHolder m_surfaceHoler;
	private int m_vedioW;
	private int m_vedioH;
	private SeekBar m_seekBar;
	public Timer m_timer = new Timer();
	Context m_context;
	public PlayerVedio(Context context,SurfaceView surfaceView, SeekBar seekBar) {
		m_seekBar = seekBar;
		m_surfaceHoler = surfaceView.getHolder();	
		m_surfaceHoler.addCallback(this);
		m_surfaceHoler.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The timer starts with no delay and repeats every 1000 ms.
		m_timer.schedule(m_timerTask, 0, 1000);
		m_context = context;
	}
	
	 /**
	  * Tracks the last requested state only: playVedio, pauseVedio and playerVedioByUrl update it,
	  * while onPrepared starts playback without touching it.
	  */
	 boolean m_paused = true;
	
	public boolean isPaused() {
		return m_paused;
	}
	public void setPaused(boolean paused) {
		this.m_paused = paused;
	}
	
	/**
	 * Needs a non-null, prepared player, so it must follow surfaceCreated or onCreateVedio and a
	 * loaded URL.
	 */
	public void playVedio() {
		m_mediaPlayer.start();
		m_paused = false;
	}
	
	public void pauseVedio() {
		m_mediaPlayer.pause();
		m_paused = true;
	}
	
	public void stopVedio() {
		// The null check lets stopVedio be called more than once. Clearing the field after release
		// makes the timer task and handler skip their work.
		if(m_mediaPlayer!=null) {
			m_mediaPlayer.stop();
			
			m_mediaPlayer.release();
			m_mediaPlayer = null;
				
		}
	}
	
	public void onCreateVedio(String url) {
		m_mediaPlayer = new MediaPlayer();// 创建MediaPlayer
		m_mediaPlayer.setDisplay(m_surfaceHoler);
		m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		m_mediaPlayer.setOnBufferingUpdateListener(PlayerVedio.this);
		m_mediaPlayer.setOnPreparedListener(PlayerVedio.this);
		try {
			m_mediaPlayer.setDataSource(url);
			m_mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reuses the current player: reset returns it to the idle state so a new data source can be
	 * set. m_mediaPlayer must already exist.
	 */
	public void playerVedioByUrl(String url) {
		
		try {
			m_paused = false;
			m_mediaPlayer.reset();
			m_mediaPlayer.setDataSource(url);
			m_mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//当播放完成时调用的方法
	@Override
	public void onCompletion(MediaPlayer mp) {
		
	}
	
	//当缓冲更新时调用的方法
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffered percentage is written straight in as the bar's secondary progress.
		m_seekBar.setSecondaryProgress(percent);
		int duration = m_mediaPlayer.getDuration();
		if (duration > 0) {
			int currentProgress = m_seekBar.getMax()*  
	                m_mediaPlayer.getCurrentPosition() / duration;
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (m_mediaPlayer != null) {
			// Any earlier player is released before the new one replaces it, so a recreated
			// surface does not leave the old player holding resources.
			m_mediaPlayer.release();
		}
		m_mediaPlayer = new MediaPlayer();
		m_mediaPlayer.setDisplay(m_surfaceHoler);
		m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		m_mediaPlayer.setOnBufferingUpdateListener(PlayerVedio.this);
		m_mediaPlayer.setOnPreparedListener(PlayerVedio.this);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		
	}
	
	//当加载完成时调用的方法
	@Override
	public void onPrepared(MediaPlayer mp) {
		m_vedioW  = m_mediaPlayer.getVideoWidth();
		m_vedioH = m_mediaPlayer.getVideoHeight();
		// A zero width or height is treated as an unsupported format: playback does not start and
		// a toast is shown instead.
		if (m_vedioW != 0 && m_vedioH != 0) {

			mp.start();

		} else {
			
			Toast.makeText(m_context, "不支持该格式视频播放！", Toast.LENGTH_SHORT)
			.show();
		}

	}
	
	TimerTask m_timerTask = new TimerTask() {

		@Override
		public void run() {
			// The timer runs on its own thread, so it only checks state and leaves view updates to
			// m_handler. Ticks are skipped while the user holds the seek bar, so a drag is not
			// overwritten.
			if (m_mediaPlayer != null && m_mediaPlayer.isPlaying()
					&& !m_seekBar.isPressed()) {
				m_handler.sendEmptyMessage(1);
			}

		}
	};
	
	/**
	 * Binds to the looper of the thread that constructs this object, which is where the progress
	 * updates run.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1 && m_mediaPlayer != null) {
				int position = m_mediaPlayer.getCurrentPosition();
				int duration = m_mediaPlayer.getDuration();
				if (duration > 0) {
					// Scales the position to the bar's range: with max 100, position 30000 ms and
					// duration 120000 ms, the bar is set to 25.
					long pos = m_seekBar.getMax() * position / duration;
					m_seekBar.setProgress((int) pos);
				}

			}
		};
	};

}
