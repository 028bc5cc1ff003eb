/*
 * Holds process-wide observable states, each a single shared instance of a java.util.Observable
 * subclass. A setter stores the new value, calls setChanged, then calls notifyObservers with a
 * string key naming the property, so one observer can tell properties apart by that argument.
 * RecordingState and PlayingState notify only when the value actually changes, while UiState and
 * RotateNotifyState notify on every call. Observers run synchronously on the caller's thread
 * inside the setter.
 */
package com.talvetra.framework.utils;

import com.talvetra.mdlog.MDLog;

import java.util.Observable;

public class ObservableStates {

	/**
	 * Shared recording status; recordState holds one of the STATE_ constants, and the notification
	 * argument is RECORDING or RECORD_IS_AR.
	 */
	public static class RecordingState extends Observable {

		public static final int STATE_IDLE = 0;
		public static final int STATE_RECORDING = 1;
		public static final int STATE_PAUSED = 2;
		public static final int STATE_STOPPED = 3;

		/**
		 * The holder class creates the instance when getInstance first touches it.
		 */
		public static class RecordingStateHolder {
			public static RecordingState instance = new RecordingState();
		}

		public static final String RECORDING = "recording";

		public static final String RECORD_IS_AR = "recordIsAr";

		public boolean enabled = true;
		/**
		 * Starts at -1, which matches no STATE_ constant, so the first setRecordState call with
		 * any of them always notifies.
		 */
		int recordState = -1;

		boolean recordIsAr = false;

		/**
		 * Private, so getInstance is the only way to reach the shared object.
		 */
		private RecordingState() {

		}

		public static RecordingState getInstance() {
			return RecordingStateHolder.instance;
		}

		public void setRecordIsAr(boolean recordIsAr){
			if (this.recordIsAr != recordIsAr){
				this.recordIsAr = recordIsAr;
				// setChanged must come before notifyObservers, or Observable skips the observers.
				setChanged();
				notifyObservers(RECORD_IS_AR);
			}
		}

		public boolean isRecordIsAr(){
			return recordIsAr;
		}

		public boolean isRecording() {
			return recordState == 0;
		}

		public int getRecordState() {
			return recordState;
		}

		public void setRecordState(int recordState) {
			if (this.recordState != recordState) {
				this.recordState = recordState;
				setChanged();
				notifyObservers(RECORDING);
			}
		}
	}

	/**
	 * UI state shared across screens; the tab fields hold TAB_ values and timelineScrollState
	 * holds a SCROLL_ value, with no range check.
	 */
	public static class UiState extends Observable {

		public final static int TAB_UNSET = -1;
		public final static int TAB_ZERO = 0;
		public final static int TAB_ONE = 1;
		public final static int TAB_TWO = 2;

		public final static int SCROLL_IDLE = 0;
		public final static int SCROLL_DRAGGING = 1;
		public final static int SCROLL_SETTLING = 2;

		public static final String MAIN_TAB_INDEX = "mainTabIndex";
		public static final String TIMELINE_TAB_INDEX = "timelineTabIndex";
		public static final String TIMELINE_SCROLL_STATE = "TimeLineScrollState";

		public static final String IS_FULL_SCREEN = "isFullScreen";
		public static final String IS_RECORDING = "isRecording";

		public static final String IS_ROTATE_NOTIFY_VALID = "isRotateNotifyValid";

		/**
		 * Created eagerly when UiState is loaded.
		 */
		private final static UiState INSTANCE = new UiState();

		/**
		 * Both tab indexes start at TAB_ONE rather than TAB_UNSET.
		 */
		private int mainTabIndex = TAB_ONE;
		private int timelineTabIndex = TAB_ONE;
		private int timelineScrollState = SCROLL_IDLE;

		private boolean fullScreen = false;
		private boolean recording = false;

		private boolean rotateNotifyValid = false;
		private boolean autoPlayEnabled = false;

		private UiState() {

		}

		public static UiState getInstance() {
			return INSTANCE;
		}

		public int getMainTabIndex() {
			return mainTabIndex;
		}

		/**
		 * Notifies even when the index is unchanged, so observers may see repeated MAIN_TAB_INDEX
		 * events.
		 */
		public void setMainTabIndex(int mainTabIndex) {
			this.mainTabIndex = mainTabIndex;
			setChanged();
			notifyObservers(MAIN_TAB_INDEX);
		}

		public int getTimelineTabIndex() {
			return timelineTabIndex;
		}

		public void setTimelineTabIndex(int timelineTabIndex) {
			this.timelineTabIndex = timelineTabIndex;
			setChanged();
			notifyObservers(TIMELINE_TAB_INDEX);
		}

		public int getTimelineScrollState() {
			return timelineScrollState;
		}

		public void setTimelineScrollState(int timelineScrollState) {
			this.timelineScrollState = timelineScrollState;
			setChanged();
			notifyObservers(TIMELINE_SCROLL_STATE);
		}

		public boolean isFullScreen() {
			return fullScreen;
		}

		public void setFullScreen(boolean fullScreen) {
			this.fullScreen = fullScreen;
			setChanged();
			notifyObservers(IS_FULL_SCREEN);
		}

		public boolean isRotateNotifyValid() {
			return rotateNotifyValid;
		}

		public void setRotateNotifyValid(boolean rotateNotifyValid) {
			this.rotateNotifyValid = rotateNotifyValid;
			setChanged();
			notifyObservers(IS_ROTATE_NOTIFY_VALID);
		}
	}

	/**
	 * Shared playback flag; observers get PLAYING only on a real change.
	 */
	public static class PlayingState extends Observable {

		public static class PlayingStateHolder {
			public static PlayingState instance = new PlayingState();
		}

		public static final String PLAYING = "playing";

		boolean playing = false;

		private PlayingState() {

		}

		public static PlayingState getInstance() {
			return PlayingStateHolder.instance;
		}

		public boolean isPlaying() {
			return playing;
		}

		public void setPlaying(boolean playing) {
			// Logs every request, then logs a second "real playing" line only when the value
			// differs, so comparing the two logs shows ignored duplicates.
			MDLog.i("mediaPlaying", "playing = " + playing);
			if (playing != this.playing) {
				this.playing = playing;
				MDLog.i("mediaPlaying", "real playing = " + this.playing);
				setChanged();
				notifyObservers(PLAYING);
			}
		}
	}

	/**
	 * Its key string equals UiState.IS_ROTATE_NOTIFY_VALID, but the two objects hold separate
	 * values and separate observer lists.
	 */
	public static class RotateNotifyState extends Observable {

		public static class RotateNotifyStateHolder {
			public static RotateNotifyState instance = new RotateNotifyState();
		}

		public static final String ROTATE_NOTIFY_VALID = "isRotateNotifyValid";

		boolean rotateNotifyValid = false;

		private RotateNotifyState() {
		}

		public static RotateNotifyState getInstance() {
			return RotateNotifyStateHolder.instance;
		}

		@Deprecated
		public boolean isRotateNotifyValid() {
			return rotateNotifyValid;
		}

		/**
		 * The disableRotate argument is stored directly as rotateNotifyValid, and every call
		 * notifies.
		 */
		public void setRotateNotifyValid(boolean disableRotate) {
			this.rotateNotifyValid = disableRotate;
			setChanged();
			notifyObservers(ROTATE_NOTIFY_VALID);
		}
	}
}
