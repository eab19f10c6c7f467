/*
 * Finds every solution whose book title matches a SQL LIKE pattern and speaks its problem
 * statement and each step with the FreeTTS voice "kevin16". Each spoken item goes to its own audio
 * file in a per-solution folder under the solution image directory. One voice is allocated for the
 * run, shared through a single FreeTTS object, and released in finally. Before each item, a new
 * single-file player is attached to that voice. Any exception stops the whole batch and is only
 * printed.
 */
package belroria.speech;

import com.sun.speech.freetts.FreeTTS;
import com.sun.speech.freetts.Voice;
import com.sun.speech.freetts.VoiceManager;
import com.sun.speech.freetts.audio.AudioPlayer;
import com.sun.speech.freetts.audio.MultiFileAudioPlayer;
import com.sun.speech.freetts.audio.SingleFileAudioPlayer;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.SolutionManager;
import belroria.StepUnit;
import belroria.solution.Solution;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.util.SbUtilities;

/** Write problem statement and solution steps to wave files using
 *  FreeTTS
 */
public class SpeechManager {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SpeechManager __instance;

	public static SpeechManager getInstance() {
		if (__instance == null) {
			__instance = new SpeechManager();
		}
		return __instance;
	}

	protected SpeechManager() {
	}

	public void writeSpeechFilesForText(String text) throws BelroRiaException {

		Voice helloVoice = null;

		try {
			String voiceName = "kevin16"; 	
			System.out.println();
			System.out.println("Using voice: " + voiceName);

			StringStripBean stringSripper = new StringStripBean();
			// The VoiceManager manages all the voices for FreeTTS.
            VoiceManager voiceManager = VoiceManager.getInstance();
            helloVoice = voiceManager.getVoice(voiceName);

            /*
             * Allocates the resources for the voice.
             */
            helloVoice.allocate();
            
            FreeTTS freetts = new FreeTTS(helloVoice);

            /* Go through all solutions for the given book
             */
			String bookPattern = text == null ? null : text.replace("'", "''");
			String sql = "select PROBLEMINDEX " + " from SOLUTIONS "
			+ "where booktitle like '" + bookPattern + "'";
			
			SbRecordSet rs = BelroRiaProperties.getInstance()
					.getDataSourceObject().getSbDBConnection().createRecordSet(
							"", sql);
			
			// rs contains a list of problemIndexes for the course
			File baseDir = new File(BelroRiaProperties.getInstance().getSoulutionImageDir());
			int rowCount = rs.getTotalRowCount();
			for (int i = 0; i < rowCount; i++) {
				SbRecordSetRow row = rs.getRow(i);

				Solution sol = SolutionManager.getSolution(row.getString("problemindex"));
				
				System.out.println("Processing: " + sol.getGUID());
				StepUnit[] steps = sol.getStepUnits();
				
				// Output folder is baseDir/solutionPath/GUID, created if missing.
				File wavDir = new File(baseDir, sol.getID().getSolutionPath() + "/" + sol.getGUID());
				if(!wavDir.exists())
					wavDir.mkdirs();
				
				// step_0 holds the problem statement and steps follow from step_1, so three steps
				// give step_0 to step_3; no extension is added.
				File wavFile = new File(wavDir, "step_" + 0);
				String probStat = stringSripper.stripTextFromHtml(sol.getStatement());
				writeTextToSpeech(probStat,wavFile,freetts,helloVoice);
				
				// write each step
				for(int s = 0; s < steps.length; s++) {
					String stepText = steps[s].getText();
					wavFile = new File(wavDir, "step_" + (s+1));
					stepText = stringSripper.stripTextFromHtml(stepText);					
					writeTextToSpeech(stepText,wavFile,freetts,helloVoice);					
				}
			}

		} catch (Exception e) {
			// The exception is printed, not rethrown, so callers see a normal return even when the
			// batch stopped early.
			e.printStackTrace();
		} finally {
			if (helloVoice != null) {
				// Runs after success or failure, freeing the voice whenever getVoice returned one.
				helloVoice.deallocate();
			}
		}
	}
		
	/**
	 * Routes the voice's output to a new player for wavFile, then speaks. Closing the player is
	 * what completes the file; for null or empty text nothing is spoken and close is not called.
	 */
	private void writeTextToSpeech(String text, File wavFile, FreeTTS freetts, Voice voice) throws Exception {

		AudioFileFormat.Type type = getWavAudioType();

		boolean multiAudio = false;
		AudioPlayer audioPlayer = null;

		if (multiAudio) {
			audioPlayer = new MultiFileAudioPlayer(wavFile.getPath(), type);
		} else {
			audioPlayer = new SingleFileAudioPlayer(wavFile.getPath(), type);
		}

		// we set the output to this specified audio player
		voice.setAudioPlayer(audioPlayer);
						
		if (text != null && text.length() > 0) {
			boolean ok = freetts.textToSpeech(text);
			if(!ok) {
				// This exception reaches the caller's catch and ends processing of every remaining
				// solution.
				throw new Exception("Error writting speech to text: " + text);
			}
			try {
				audioPlayer.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	

	
	public static void main(String[] args) {
		try {
			SbUtilities.addOptions(args);
			// The -book option defaults to "%", which matches every book title in the LIKE query.
			String book = SbUtilities.getOption("%", "-book");
			new SpeechManager().writeSpeechFilesForText(book);			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Ends the JVM even if audio or other non-daemon threads are still running.
		System.exit(0);
	}
	/**
	 * Returns the first supported audio file type whose extension is "wav", ignoring case, or null
	 * when there is none.
	 */
	private static AudioFileFormat.Type getWavAudioType() {

		// check to see if we have a .wav audio type
		AudioFileFormat.Type[] types = AudioSystem.getAudioFileTypes();
		for (int i = 0; i < types.length; i++) {
			if (types[i].getExtension().equalsIgnoreCase("wav")) {
				return types[i];
			}
		}
		return null;
	}
}
