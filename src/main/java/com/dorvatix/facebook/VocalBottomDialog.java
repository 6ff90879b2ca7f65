/*
 * Records a voice message in a bottom sheet and sends it. The first tap on lancer starts a
 * MediaRecorder writing audio.m4a in the app's external files directory and starts a Handler tick
 * that counts seconds on screen. A second tap stops the tick and closes the sheet. envoyé stops
 * the recorder and passes that same file, the three names and a timestamp to VocalUploadTask.
 * Cancelling and destroying the sheet both stop the tick and the recorder, and destroying it also
 * releases the recorder.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class VocalBottomDialog extends BottomSheetDialogFragment {
    private MediaRecorder mediaRecorder;
    /**
     * annuler is 0 until recording starts and 1 afterward, which switches what lancer does.
     * seconde is the elapsed count shown in chrono. Neither is reset, because the second tap
     * closes the sheet.
     */
    private int annuler = 0, seconde = 0;
    private Handler handler;
    private Runnable runnable;

    /**
     * nomPrenom must not be null when envoyé is tapped, because its first word is taken as sonNom.
     */
    String nomPrenom, nom, nomPrenom1;

    /**
     * The system needs this no-argument form to recreate the sheet. The names then come only from
     * the arguments read in onCreate.
     */
    public VocalBottomDialog() {}

    public VocalBottomDialog(String nomPrenom, String nom, String nomPrenom1) {
        this.nomPrenom = nomPrenom;
        this.nom = nom;
        this.nomPrenom1 = nomPrenom1;
        Bundle args = new Bundle();
        args.putString("nomPrenom", nomPrenom);
        args.putString("nom", nom);
        args.putString("nomPrenom1", nomPrenom1);
        setArguments(args);
    }

    /** A sheet recreated by the system (rotation) gets its names back from its arguments. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            nomPrenom = getArguments().getString("nomPrenom");
            nom = getArguments().getString("nom");
            nomPrenom1 = getArguments().getString("nomPrenom1");
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vocals, container, false);

       Button lancer = view.findViewById(R.id.lancer);
       Button envoyé = view.findViewById(R.id.envoyé);
        TextView chrono = view.findViewById(R.id.chrono);
        // Deletes any audio.m4a left from an earlier sheet, so the existence check in the send
        // handler passes only for a file recorded in this one.
        File file = new File(getActivity().getExternalFilesDir(null), "audio.m4a");
        if (file.exists()) {
            file.delete();
        }

       envoyé.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               try {
                   // If lancer was never tapped, mediaRecorder is null and the thrown exception's
                   // message appears as a toast. The handler then continues and checks whether the
                   // file exists.
                   mediaRecorder.stop();
               } catch (Exception e) {
                   Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
               }
               File file = new File(getContext().getExternalFilesDir(null), "audio.m4a");
               SharedPreferences sharedPreferences = getContext().getSharedPreferences("Compte", Context.MODE_PRIVATE);
               // The server base comes from the "URL" entry of the "Compte" preferences. When that
               // entry is absent, "deconnecter" is used as the base.
               String URL = sharedPreferences.getString("URL", "deconnecter");

               // sonNom is the first word of nomPrenom; a name without spaces gives the
               // whole name.
               String[] noms = nomPrenom.split(" ");
               String sonNom = noms[0];
               Calendar calendar = Calendar.getInstance();
               // Pattern day/month/year and 24-hour hours:minutes:seconds, formatted in the
               // device's default locale.
               SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
               String heure = simpleDateFormat.format(calendar.getTime());

               if (file.exists()) {
                   try {
                       // The sheet is dismissed right after the task starts, so the upload goes on
                       // after the sheet has closed. A failure to start the task keeps the sheet
                       // open and shows a toast.
                       new VocalUploadTask(getContext(), URL+"/chatApp/audio.php", file, nomPrenom1, nom, nomPrenom, sonNom, heure).execute();
                       dismiss();
                   } catch (Exception e) {
                       Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                   }

               } else {
                   Toast.makeText(getContext(), "Veuiller enregistrer un Vocal", Toast.LENGTH_SHORT).show();
               }

           }
       });

        lancer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first tap records. Any later tap takes the else branch, which closes the
                // sheet without sending.
                if (annuler == 0) {
                    try {
                        mediaRecorder = new MediaRecorder();
                        File file = new File(getActivity().getExternalFilesDir(null), "audio.m4a");
                        lancer.setText("Annuler");
                        lancer.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                        annuler = 1;
                        // The call order matters to MediaRecorder: the source is set before the
                        // output format, the format before the encoder, and the output file before
                        // prepare. The result is mono AAC in an MPEG-4 container at 44100 Hz and
                        // 128000 bits per second.
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        mediaRecorder.setAudioChannels(1);
                        mediaRecorder.setAudioSamplingRate(44100);
                        mediaRecorder.setAudioEncodingBitRate(128000);
                        mediaRecorder.setOutputFile(file.getAbsolutePath());
                        // If prepare fails, only the stack trace is printed. The button still
                        // reads Annuler and the tick still starts even though nothing is being
                        // recorded.
                        try {
                            mediaRecorder.prepare();
                            mediaRecorder.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        // Re-posts itself every 1000 ms, so chrono reads 1, 2, 3 and so on until
                        // removeCallbacks stops it.
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    seconde = seconde + 1;
                                    chrono.setText("Enregistrement..." + seconde);
                                    handler.postDelayed(this, 1000);

                                } catch (Exception e) {
                                    handler.postDelayed(this, 0);

                                }
                            }
                        };
                        handler = new Handler();
                        handler.postDelayed(runnable, 0);

                    } catch (Exception e) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Only the tick is removed here. Stopping and releasing the recorder is
                        // left to onDestroy once dismiss has taken effect.
                        handler.removeCallbacks(runnable);
                        dismiss();
                    } catch (Exception e) {

                    }
                }

            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handler is null if recording never started. The resulting exception skips stop, and the
        // catch swallows it. A recorder that onCancel already stopped throws on this second stop
        // and is caught the same way.
        try {
            handler.removeCallbacks(runnable);
            mediaRecorder.stop();
        } catch (Exception e) {

        }
        // Whatever ended the session, the recorder lets the microphone go.
        if (mediaRecorder != null) mediaRecorder.release();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs when the user swipes the sheet away or taps outside it. The recorder is stopped
        // here but released only later, in onDestroy.
        try {
            handler.removeCallbacks(runnable);
            mediaRecorder.stop();
        } catch (Exception e) {

        }
    }
}
