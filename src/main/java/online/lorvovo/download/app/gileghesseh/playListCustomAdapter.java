/*
 * Supplies list rows for a set of audio stories held in parallel arrays indexed by row position,
 * showing name, writer, language, editor and an expandable description in the given typeface with
 * digits converted. For each row, a favorite toggle is read from and written to the "favs"
 * SharedPreferences under "songFav" plus the story ID. The download button either fetches the file
 * into a GileGhesseh folder on external storage through DownloadTask or plays the stored copy
 * through a FileProvider URI. A share button sends the name and URL as text. mProgressDialog is
 * shared between the click handler that creates it and the DownloadTask that shows, updates and
 * dismisses it.
 */
package online.lorvovo.download.app.gileghesseh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class playListCustomAdapter extends BaseAdapter {
    /**
     * Static, so every instance uses the inflater set by the most recently constructed adapter.
     */
    private static LayoutInflater inflater = null;
    /**
     * Shared with DownloadTask; each download click replaces it with a new dialog, so the task's
     * callbacks act on whichever dialog was created last.
     */
    ProgressDialog mProgressDialog;
    /**
     * The ArySong arrays are parallel: index i of each describes the same story. Every array is
     * read with the row position, so each must be at least as long as ArySongURL, which sets the
     * row count.
     */
    String[] ArySongID;
    String[] ArySongURL;
    String[] ArySongCoverURL;
    Context context;
    String[] ArySongName;
    String[] ArySongWriter;
    String[] ArySongLanguage;
    String[] ArySongDesc;
    /**
     * Overwritten in getView from preferences, so the values passed in are replaced as rows are
     * displayed.
     */
    Boolean[] ArySongFav;
    String[] ArySongEditor;
    private Typeface tf;
    /**
     * Per-row flag for whether the description is expanded; it is kept outside the row views
     * because getView inflates a fresh view on each call.
     */
    Boolean AryMoreVis[];

    /**
     * ctx is not stored; views, preferences and the inflater all come from context, the last
     * parameter.
     */
    public playListCustomAdapter(Context ctx, String[] ArySongID, String[] ArySongURL
            , String[] ArySongCoverURL, String[] ArySongName, String[] ArySongWriter, String[] ArySongLanguage
            , String[] ArySongEditor, String[] ArySongDesc, Boolean[] ArySongFav
            , Typeface tf, Context context) {
        this.ArySongID = ArySongID;
        this.ArySongURL = ArySongURL;
        this.ArySongCoverURL = ArySongCoverURL;
        this.ArySongName = ArySongName;
        this.ArySongWriter = ArySongWriter;
        this.ArySongLanguage = ArySongLanguage;
        this.ArySongDesc = ArySongDesc;
        this.ArySongFav = ArySongFav;
        this.ArySongEditor = ArySongEditor;
        // Sized from ArySongURL, the same array getCount uses, and filled with false so every
        // description starts collapsed; unfilled entries would be null and would throw on unboxing
        // in getView.
        AryMoreVis = new Boolean[this.ArySongURL.length];
        for (int i = 0; i < AryMoreVis.length; i++) {
            AryMoreVis[i] = false;
        }
        this.context = context;
        this.tf = tf;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return ArySongURL.length;
    }

    /**
     * Returns the position itself rather than a story, so callers that need data index the arrays
     * with it.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces each ASCII digit with its Extended Arabic-Indic counterpart one digit at a time,
     * then trims; for example "Part 12 " becomes "Part ۱۲". A null input throws
     * NullPointerException.
     */
    private String EnNum2Fa(String WorkingText) {
        WorkingText = WorkingText.replace("1", "۱");
        WorkingText = WorkingText.replace("2", "۲");
        WorkingText = WorkingText.replace("3", "۳");
        WorkingText = WorkingText.replace("4", "۴");
        WorkingText = WorkingText.replace("5", "۵");
        WorkingText = WorkingText.replace("6", "۶");
        WorkingText = WorkingText.replace("7", "۷");
        WorkingText = WorkingText.replace("8", "۸");
        WorkingText = WorkingText.replace("9", "۹");
        WorkingText = WorkingText.replace("0", "۰");
        return WorkingText.trim();
    }

    /**
     * Inflates a new row on every call and does not use convertView, then binds all data and
     * listeners for this position. The listeners capture holder and position, so they act on this
     * row only.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.playlist_all, null);
        holder.lblName = rowView.findViewById(R.id.lblName);
        holder.lblWriter = rowView.findViewById(R.id.lblWriter);
        holder.lblLanguage = rowView.findViewById(R.id.lblLanguage);
        holder.lblEditor = rowView.findViewById(R.id.lblEditor);
        holder.lblDesc = rowView.findViewById(R.id.lblDesc);
        holder.img = rowView.findViewById(R.id.imageView1);
        holder.imgMore = rowView.findViewById(R.id.imgMore);
        holder.imgFav = rowView.findViewById(R.id.imgFav);
        holder.imgWriter = rowView.findViewById(R.id.imgWriter);
        holder.imgLanguage = rowView.findViewById(R.id.imgLanguage);
        holder.imgEditor = rowView.findViewById(R.id.imgEditor);
        holder.imgDownload = rowView.findViewById(R.id.imgDownload);
        holder.imgShare = rowView.findViewById(R.id.imgShare);
        holder.lblName.setText(EnNum2Fa(ArySongName[position]));
        holder.lblName.setTypeface(tf);
        holder.lblName.setSelected(true);
        holder.lblWriter.setText(EnNum2Fa(ArySongWriter[position]));
        holder.lblWriter.setTypeface(tf);
        holder.lblWriter.setSelected(true);
        holder.lblEditor.setText(EnNum2Fa(ArySongEditor[position]));
        holder.lblEditor.setTypeface(tf);
        holder.lblEditor.setSelected(true);
        holder.lblLanguage.setText(EnNum2Fa(ArySongLanguage[position]));
        holder.lblLanguage.setTypeface(tf);
        holder.lblLanguage.setSelected(true);
        holder.lblDesc.setText(EnNum2Fa(ArySongDesc[position]));
        holder.lblDesc.setTypeface(tf);
        // Updates the flag and the view together so the state persists when the row is rebuilt;
        // the icon shows the action the next tap will perform.
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AryMoreVis[position]) {
                    holder.lblDesc.setVisibility(View.GONE);
                    AryMoreVis[position] = false;
                    holder.imgMore.setImageResource(R.drawable.ic_expand_more_black_24dp);
                } else {
                    holder.lblDesc.setVisibility(View.VISIBLE);
                    AryMoreVis[position] = true;
                    holder.imgMore.setImageResource(R.drawable.ic_expand_less_black_24dp);
                }
            }
        });
        // Restores the stored expansion state on the freshly inflated row.
        if (AryMoreVis[position]) {
            holder.lblDesc.setVisibility(View.VISIBLE);
            holder.imgMore.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else {
            holder.lblDesc.setVisibility(View.GONE);
            holder.imgMore.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }
        // A blank or whitespace-only writer hides both its icon and its label; language and editor
        // follow the same pattern below. A null value would throw here.
        if (ArySongWriter[position].trim().equals("")) {
            holder.imgWriter.setVisibility(View.GONE);
            holder.lblWriter.setVisibility(View.GONE);
        } else {
            holder.imgWriter.setVisibility(View.VISIBLE);
            holder.lblWriter.setVisibility(View.VISIBLE);
        }
        if (ArySongLanguage[position].trim().equals("")) {
            holder.imgLanguage.setVisibility(View.GONE);
            holder.lblLanguage.setVisibility(View.GONE);
        } else {
            holder.imgLanguage.setVisibility(View.VISIBLE);
            holder.lblLanguage.setVisibility(View.VISIBLE);
        }
        if (ArySongEditor[position].trim().equals("")) {
            holder.imgEditor.setVisibility(View.GONE);
            holder.lblEditor.setVisibility(View.GONE);
        } else {
            holder.imgEditor.setVisibility(View.VISIBLE);
            holder.lblEditor.setVisibility(View.VISIBLE);
        }
        // With no description the expand toggle is hidden, so the description stays collapsed for
        // that row.
        if (ArySongDesc[position].trim().equals("")) {
            holder.imgMore.setVisibility(View.GONE);
        } else {
            holder.imgMore.setVisibility(View.VISIBLE);
        }
        // The preference is read on every bind, so the stored value always replaces whatever the
        // array held.
        final SharedPreferences prefs = context.getSharedPreferences("favs", Context.MODE_PRIVATE);
        ArySongFav[position] = prefs.getBoolean("songFav" + ArySongID[position], false);
        if (ArySongFav[position]) {
            holder.imgFav.setImageResource(R.drawable.ic_favorite_black_24dp);
        } else {
            holder.imgFav.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }
        // Flips the in-memory flag, updates the icon and persists the new value with apply(),
        // which writes asynchronously.
        holder.imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ArySongFav[position]) {
                    ArySongFav[position] = false;
                    holder.imgFav.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                } else {
                    ArySongFav[position] = true;
                    holder.imgFav.setImageResource(R.drawable.ic_favorite_black_24dp);
                }
                prefs.edit().putBoolean("songFav" + ArySongID[position], ArySongFav[position]).apply();
            }
        });
        // The local file name is the URL text after its last slash, so ".../audio/story7.mp3"
        // gives "story7.mp3". With no slash, lastIndexOf returns -1 and the whole URL is used. Two
        // URLs ending in the same name map to the same file.
        String fileName = ArySongURL[position].substring(ArySongURL[position].lastIndexOf('/') + 1);
        String filePath = Environment.getExternalStorageDirectory() + "/GileGhesseh/" + fileName;
        final File myFile = new File(filePath);


        // The icon chosen here also serves as state: the download click handler compares against
        // it to decide between downloading and playing.
        if (myFile.exists())
            holder.imgDownload.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        else
            holder.imgDownload.setImageResource(R.drawable.ic_file_download_black_24dp);

        // The decision compares ConstantState objects, which match for drawables loaded from the
        // same resource even though the drawable objects themselves differ.
        holder.imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download icon means the file is not stored locally yet
                if (holder.imgDownload.getDrawable().getConstantState() ==
                        context.getResources().getDrawable(R.drawable.ic_file_download_black_24dp).getConstantState()) {
                    // A new dialog is made on each click and assigned to the shared field before
                    // the task starts, because onPreExecute shows it.
                    mProgressDialog = new ProgressDialog(context);
                    mProgressDialog.setMessage("در حال دریافت...");
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setCancelable(true);
                    final DownloadTask downloadTask = new DownloadTask(context, holder);
                    // execute runs onPreExecute synchronously on this thread, so the dialog is
                    // already showing when the cancel listener is attached below.
                    downloadTask.execute(ArySongURL[position]);
                    // Cancelling the dialog interrupts the task and deletes the partial file at
                    // the same path the task writes to.
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            downloadTask.cancel(true);
                            myFile.delete();
                        }
                    });
                } else {
                    // Recomputes the same path as above and hands it to playSong.
                    String fileName = ArySongURL[position].substring(ArySongURL[position].lastIndexOf('/') + 1);
                    playSong(Environment.getExternalStorageDirectory() + "/GileGhesseh/" + fileName);
                }
            }
        });
        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text is the story name followed directly by a fixed phrase, then the
                // URL on a new line.
                String shareBody = ArySongName[position] + "را از اینجا دریافت کنید:\n" + ArySongURL[position];
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "قصه " + ArySongName[position]);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                context.startActivity(Intent.createChooser(sharingIntent, "اشتراک"));
            }
        });
        // If Picasso throws synchronously, for example on an empty path, the fallback loads the
        // bundled cover resource instead.
        try {
            Picasso.with(context).load(ArySongCoverURL[position]).placeholder(R.drawable.no_cover).error(R.drawable.no_cover).into(holder.img);
        }catch(Exception e){
            Picasso.with(context).load(R.drawable.no_cover).placeholder(R.drawable.no_cover).error(R.drawable.no_cover).into(holder.img);
        }
        return rowView;
    }

    /**
     * Wraps the file in a content URI from the FileProvider with the given authority, which must
     * match a provider declared for the app, then asks for a viewer of audio type.
     */
    private void playSong(String filePath) {
        File file = new File(filePath);
        Uri songURI = FileProvider.getUriForFile(context, "online.lorvovo.download.app.gileghesseh.stories", file);
        Intent intent = new Intent(Intent.ACTION_VIEW, songURI);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setDataAndType sets the URI and MIME type together; calling setType alone would clear
        // the data URI.
        intent.setDataAndType(songURI, "audio/*");
        context.startActivity(intent);
    }

    /**
     * Runs the HTTP download off the main thread and reports progress, success or failure through
     * the shared dialog and toasts. A null result means success, and any non-null string describes
     * an error.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private Holder holder;

        public DownloadTask(Context context, Holder holder) {
            this.context = context;
            this.holder = holder;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            // Uses the same last-slash naming as getView, so the written file is the one the row
            // checks for.
            String fileName = sUrl[0].substring(sUrl[0].lastIndexOf('/') + 1);
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // Any status other than 200 ends the task with a message as its result, before any
                // file is opened.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // getContentLength returns -1 when the server sends no length; in that case
                // progress is never published and the dialog stays indeterminate.
                int fileLength = connection.getContentLength();
                File dirGileGhesseh = new File(Environment.getExternalStorageDirectory() + "/GileGhesseh");
                if (!dirGileGhesseh.exists()) {
                    // mkdir creates only the last directory level, so it relies on the external
                    // storage root already existing.
                    dirGileGhesseh.mkdir();
                }
                input = connection.getInputStream();
                output = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/GileGhesseh/" + fileName));
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies in 4096-byte chunks and checks for cancellation between reads.
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        // After cancellation AsyncTask calls onCancelled instead of onPostExecute,
                        // and the dialog's cancel listener deletes the file.
                        return null;
                    }
                    total += count;
                    // The percentage comes from bytes read so far: 8192 of 40960 bytes gives 20.
                    // Because total is a long, total * 100 cannot overflow int arithmetic.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure removes the partly written file, so the row will not treat it as
                // downloaded.
                new File(Environment.getExternalStorageDirectory() + "/GileGhesseh/" + fileName).delete();
                return e.toString();
            } finally {
                // Runs on every exit path, including the early returns for a bad status or
                // cancellation.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first progress update switches the dialog from indeterminate to a 0 to 100 bar.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after a download that was not cancelled.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A non-null result is an error message. On success the icon switches to play, so the
            // next tap plays the file instead of downloading it.
            if (result != null) {
                Toast.makeText(context, "خطا در دانلود. لطفا دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "دانلود انجام شد!", Toast.LENGTH_SHORT).show();
                holder.imgDownload.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the click handler must have
            // assigned mProgressDialog before calling execute.
            mProgressDialog.show();
        }
    }

    /**
     * Holds one row's views; it is built fresh in each getView call and captured by that row's
     * listeners and its DownloadTask.
     */
    public class Holder {
        TextView lblName;
        TextView lblWriter;
        TextView lblEditor;
        TextView lblLanguage;
        TextView lblDesc;
        ImageView img;
        ImageView imgFav;
        ImageView imgDownload;
        ImageView imgMore;
        ImageView imgWriter;
        ImageView imgLanguage;
        ImageView imgEditor;
        ImageView imgShare;

    }
}
