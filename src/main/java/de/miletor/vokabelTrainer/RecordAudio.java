package de.miletor.vokabelTrainer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.graphic.BaseActivity;
import de.miletor.vokabelTrainer.rest.ExceptionHandler;

import java.io.File;
import java.io.IOException;

/**
 * Acitivity to record the audio for an existing card. Will also be used to
 * delete the audio if the user is really sure that he/she no longer needs it.
 */
public class RecordAudio extends BaseActivity {

    /**
     * Non-null only from the start of a recording until releaseRecorder() clears it. onDestroy()
     * releases it if a recording is still running.
     */
    MediaRecorder recorder;
    /**
     * Holds the last player created by playAudio(). Each new playback replaces it, and onDestroy()
     * releases it.
     */
    MediaPlayer mp;
    String audioFileName;
    Button startRecording;
    Button stopRecording;
    Button playAudio;
    Button deleteAudio;
    DatabaseAdapter dbA;
    private int cardId;
    private int setId;
    /**
     * When true, onCreate() disables the play and delete buttons only if the file is missing, and
     * otherwise leaves them as the layout defines them.
     */
    private boolean edit = false;

    /**
     * This method initializes the required attributes and also checks if the
     * file already exists. If it exists then it offers to play and delete it.
     * If its used to edit an existing card, the buttons are only disabled
     * when the file does not exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.record_audio);

	// set top bar
	TextView tv = (TextView) findViewById(R.id.lblTopBar);
	tv.setText(R.string.recordedAudio);

	Bundle extras = getIntent().getExtras();
	cardId = extras.getInt("id");
	setId = extras.getInt("setId");
	edit = extras.getBoolean("edit");

	// setting the database adapter
	dbA = new DatabaseAdapter(this);
	// The database is open only for the file checks below and is closed at the end of onCreate().
	// deleteAudio() opens and closes it again itself.
	dbA.open();

	// creation of the audiofile name that must include the id of the card
	audioFileName = "card" + setId + "_" + cardId + ".mp4";

	// button for playing the audio
	playAudio = (Button) findViewById(R.id.btnAudioPlay);
	playAudio.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		playAudio();
	    }
	});

	// button for deleting the audio
	deleteAudio = (Button) findViewById(R.id.btnAudioDelete);
	deleteAudio.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		deleteAudio();
	    }
	});

	// check if the file exists. if it exists enable the play
	// and delete buttons
	if (edit == false && dbA.checkIfFileExists(audioFileName)) {
	    setDeleteAudio(true);
	    setPlayAudio(true);
	} else if (edit == false) {
	    setDeleteAudio(false);
	    setPlayAudio(false);
	} else if (edit == true && !dbA.checkIfFileExists(audioFileName)) {
	    setDeleteAudio(false);
	    setPlayAudio(false);
	}

	// recording button
	startRecording = (Button) findViewById(R.id.btnStartRecording);
	startRecording.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		startRecording();
	    }
	});

	// button to stop the recording
	stopRecording = (Button) findViewById(R.id.btnStopRecording);
	stopRecording.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		stopRecording();
	    }
	});
	// The stop button starts disabled because stopRecording() calls recorder.stop() without a null
	// check. It is enabled only after recorder.start() succeeds.
	setStopRecording(false);
	dbA.close();
    }

    /**
     * Plays the audio file stored in the SD-card. Disables the audio button
     * while starting the playback and enables it again afterwards.
     */
    private void playAudio() {
	try {

	    // The button is re-enabled below after any outcome, since those lines follow the catch
	    // blocks. start() returns at once, so it becomes clickable again while audio is still
	    // playing.
	    playAudio.setClickable(false);
	    playAudio.setBackgroundResource(R.drawable.img_button_plain_grau);
	    String path = new File(DatabaseAdapter.getExternalFolder(),
		    audioFileName).getAbsolutePath();
	    Uri uri = Uri.fromFile(new File(path));
	    // a playback still running stops: its player is released first
	    if (mp != null)
		mp.release();
	    mp = new MediaPlayer();
	    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    mp.setDataSource(getApplicationContext(), uri);
	    // prepare() runs synchronously and must come before start(). A missing or unreadable file
	    // surfaces here as an IOException.
	    mp.prepare();
	    mp.start();
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	} catch (SecurityException e) {
	    e.printStackTrace();
	} catch (IllegalStateException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	    // Only an IOException shows error dialog 7. The other exceptions are printed and nothing
	    // else happens.
	    ExceptionHandler.createDialogById(this, 7).show();
	}
	playAudio.setClickable(true);
	playAudio.setBackgroundResource(R.drawable.custom_button);
    }

    /**
     * Show an alert dialog that will ask the user whether he is really sure
     * about the deletion. Two button : Yes if the user is sure and No to cancel
     * the action. If yes is pressed then the play audio and delete audio
     * buttons will be disabled.
     */
    private void deleteAudio() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage(R.string.deleteAudio).setCancelable(true)
		.setPositiveButton(R.string.yes,
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
				// the audio will be deleted from the SD card
				dbA.open();
				dbA.deleteAudioFromSD(audioFileName);
				dbA.close();

				setDeleteAudio(false);
				setPlayAudio(false);

			    }
			}).setNegativeButton(R.string.no,
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			    }
			});
	AlertDialog alert = builder.create();
	alert.show();
    }

    /**
     * Starts the recording. Defines the path of the audio file and the
     * MediaRecorder instance and starts recording. Also disables the start
     * recording button and enables the stop recording button.
     */
    private void startRecording() {
	try {
	    // The recorder is created before the mount check so the catch blocks always have an
	    // instance for releaseRecorder() to release.
	    recorder = new MediaRecorder();
	    String status = Environment.getExternalStorageState();
	    // Without mounted external storage, no recording starts. The IOException leads to the
	    // catch below, which releases the recorder and hides the indicator again.
	    if (!status.equals(Environment.MEDIA_MOUNTED)) {
		throw new IOException("SD Card is not mounted.  It is "
			+ status + ".");
	    }
	    String path = new File(DatabaseAdapter.getExternalFolder(),
		    audioFileName).getAbsolutePath();

	    LinearLayout ll = (LinearLayout) findViewById(R.id.llShowRecording);
	    ll.setVisibility(View.VISIBLE);

	    // MediaRecorder needs this order: source, output format, encoder, output file, prepare,
	    // start. A different order throws IllegalStateException.
	    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	    recorder.setOutputFile(path);
	    recorder.prepare();
	    recorder.start();
	    Log.i("save audio", "filename " + audioFileName);

	    // The start and stop buttons swap only after start() returned without an exception.
	    setStartRecording(false);
	    setStopRecording(true);

	} catch (IllegalStateException e) {
	    e.printStackTrace();
	    releaseRecorder();
	} catch (IOException e) {
	    e.printStackTrace();
	    releaseRecorder();
	}
    }

    /**
     * Releases the recorder, of a finished recording or of one that could not
     * start, and hides the recording indicator again.
     */
    private void releaseRecorder() {
	// The caller must ensure recorder is non-null; it is set to null afterwards.
	recorder.release();
	recorder = null;
	LinearLayout ll = (LinearLayout) findViewById(R.id.llShowRecording);
	ll.setVisibility(View.GONE);
    }

    /**
     * Stops and releases the media recorder. Also enables / disables the play
     * audio and delete audio buttons.
     */
    private void stopRecording() {
	// stop() must come before release(). After it the file exists, so play and delete become
	// available.
	recorder.stop();
	releaseRecorder();
	setDeleteAudio(true);
	setPlayAudio(true);
	setStartRecording(true);
	setStopRecording(false);

    }

    /**
     * Releases the recorder of a recording still running and the player when
     * the screen is closed.
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
	// A recording still running is released without stop(), so no further stop call is made on a
	// released recorder.
	if (recorder != null)
	    recorder.release();
	if (mp != null)
	    mp.release();
    }

    /**
     * enables/disables the play audio button
     * 
     * @param state
     *            true if it should be enabled, false if it should be disabled
     */
    private void setPlayAudio(boolean state) {
	if (state == true) {
	    playAudio.setClickable(true);
	    playAudio.setBackgroundResource(R.drawable.custom_button);
	} else {
	    playAudio.setClickable(false);
	    playAudio.setBackgroundResource(R.drawable.img_button_plain_grau);
	}
    }

    /**
     * enables/disables the delete audio button
     * 
     * @param state
     *            true if it should be enabled, false if it should be disabled
     */
    private void setDeleteAudio(boolean state) {
	if (state == true) {
	    deleteAudio.setClickable(true);
	    deleteAudio.setBackgroundResource(R.drawable.custom_button);
	} else {
	    deleteAudio.setClickable(false);
	    deleteAudio.setBackgroundResource(R.drawable.img_button_plain_grau);
	}
    }

    /**
     * enables/disables the record audio button and sets the corresponding
     * background
     * 
     * @param state
     *            true if it should be enabled, false if it should be disabled
     */
    private void setStartRecording(boolean state) {
	if (state == true) {
	    startRecording.setClickable(true);
	    startRecording.setBackgroundResource(R.drawable.custom_button);
	} else {
	    startRecording.setClickable(false);
	    startRecording.setBackgroundResource(R.drawable.img_button_plain_grau);
	}
    }

    /**
     * enables/disables the stop audio button
     * 
     * @param state
     *            true if it should be enabled, false if it should be disabled
     */
    private void setStopRecording(boolean state) {
	if (state == true) {
	    stopRecording.setClickable(true);
	    stopRecording.setBackgroundResource(R.drawable.custom_button);
	} else {
	    stopRecording.setClickable(false);
	    stopRecording.setBackgroundResource(R.drawable.img_button_plain_grau);
	}
    }

}
