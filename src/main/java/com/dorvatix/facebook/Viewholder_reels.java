/*
 * Groups two RecyclerView holders for reel rows, one for video reels and one for image reels. Both
 * look up the same ids for the profile picture, name, text, time, action buttons and counters, so
 * binding code can fill those parts the same way for either kind. The video holder also caches the
 * player view, thumbnail, loading spinner, play/pause button, seek bar and mute button. Each
 * holder does all of its view lookups in its constructor, so the adapter only reads its public
 * fields. The outer class keeps no state of its own.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Only the two nested static classes extend ViewHolder, so an adapter refers to them as
 * Viewholder_reels.VideoReelHolder and Viewholder_reels.ImageReelHolder.
 */
public class Viewholder_reels {

        // ViewHolder pour VIDEO
        public static class VideoReelHolder extends RecyclerView.ViewHolder {
            /**
             * The first five fields are the video-only views: the ExoPlayer styled view, the still
             * shown in its place, the loading indicator and the playback controls.
             */
            public StyledPlayerView playerView;
            public ImageView thumbnailVideo;
            public ProgressBar videoLoading;
            public ImageView btnPlayPause;
            public SeekBar seekbarVideo;
            public CircleImageView profilReel;
            public TextView nomReel, texteReel, heureReel;
            public ImageView btnLike, btnCom, btnVues, btnEnregistrer, btnMute;
            /**
             * btnEffacer is typed TextView and btnCommande Button, so the inflated layout must
             * give those ids compatible view classes, or the generic findViewById assignment
             * throws ClassCastException when the holder is built.
             */
            public TextView countLikes, countComs, countVues, btnEffacer;
            public Button btnCommande;

            /**
             * findViewById returns null for an id missing from the inflated layout, and the
             * matching field then stays null.
             */
            public VideoReelHolder(@NonNull View itemView) {
                super(itemView);
                playerView = itemView.findViewById(R.id.player_view);
                thumbnailVideo = itemView.findViewById(R.id.thumbnail_video);
                videoLoading = itemView.findViewById(R.id.video_loading);
                btnPlayPause = itemView.findViewById(R.id.btn_play_pause);
                seekbarVideo = itemView.findViewById(R.id.seekbar_video);

                profilReel = itemView.findViewById(R.id.profil_reel);
                nomReel = itemView.findViewById(R.id.nom_reel);
                texteReel = itemView.findViewById(R.id.texte_reel);
                heureReel = itemView.findViewById(R.id.heure_reel);

                btnLike = itemView.findViewById(R.id.btn_like);
                countLikes = itemView.findViewById(R.id.count_likes);
                btnCom = itemView.findViewById(R.id.btn_com);
                countComs = itemView.findViewById(R.id.count_coms);
                btnVues = itemView.findViewById(R.id.btn_vues);
                countVues = itemView.findViewById(R.id.count_vues);
                btnEnregistrer = itemView.findViewById(R.id.btn_enregistrer);
                btnEffacer = itemView.findViewById(R.id.btn_effacer);
                btnCommande = itemView.findViewById(R.id.btn_commande);
                btnMute = itemView.findViewById(R.id.btn_mute);
            }
        }

        // ViewHolder pour IMAGE
        public static class ImageReelHolder extends RecyclerView.ViewHolder {
            /**
             * Same fields as the video holder except the player controls and btnMute, with a
             * single ImageView carrying the picture.
             */
            public ImageView imageReel;
            public CircleImageView profilReel;
            public TextView nomReel, texteReel, heureReel;
            public ImageView btnLike, btnCom, btnVues, btnEnregistrer;
            public TextView countLikes, countComs, countVues, btnEffacer;
            public Button btnCommande;

            public ImageReelHolder(@NonNull View itemView) {
                super(itemView);
                imageReel = itemView.findViewById(R.id.image_reel);
                profilReel = itemView.findViewById(R.id.profil_reel);
                nomReel = itemView.findViewById(R.id.nom_reel);
                texteReel = itemView.findViewById(R.id.texte_reel);
                heureReel = itemView.findViewById(R.id.heure_reel);

                btnLike = itemView.findViewById(R.id.btn_like);
                countLikes = itemView.findViewById(R.id.count_likes);
                btnCom = itemView.findViewById(R.id.btn_com);
                countComs = itemView.findViewById(R.id.count_coms);
                btnVues = itemView.findViewById(R.id.btn_vues);
                countVues = itemView.findViewById(R.id.count_vues);
                btnEnregistrer = itemView.findViewById(R.id.btn_enregistrer);
                btnEffacer = itemView.findViewById(R.id.btn_effacer);
                btnCommande = itemView.findViewById(R.id.btn_commande);
            }
        }

    }
