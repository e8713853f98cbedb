package com.ralvano.guichet.xml;

import android.os.AsyncTask;
import android.util.Log;

import com.ralvano.guichet.BodiesActivity;
import com.ralvano.guichet.MainActivity;
import com.ralvano.guichet.model.Body;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * AsyncTask to download the whole organisms XML file.
 * If this AsyncTask have success to download and save in SQLite the new XML,
 * a Thread will be started to update the views of the bodies.
 */

public class DownloadFileAsync extends AsyncTask<Void, String, String> {
    /**
     * fileName is only set in doInBackground before it returns "OK". onPostExecute reads it only
     * when the result is non-null.
     */
    private String URL, fileName;
    private MainActivity parentActivity;
    private ResponseCallback callback;
    
    // Constructor
    public DownloadFileAsync(String URL, MainActivity parentActivity, ResponseCallback callback) {
        this.URL = URL;
        this.parentActivity = parentActivity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread, so mProgressDialog must already exist before execute() is called.
        parentActivity.mProgressDialog.show(); // Show progress dialog when AsyncTask is executed
    }
    
    @Override
    protected String doInBackground(Void... params) {
        int count;
        try {
            URL url = new URL(URL);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            // This will be useful so that you would be able to display the
            // download progress
            int lenghtOfFile = conexion.getContentLength();
            Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

            InputStream input = new BufferedInputStream(url.openStream());

            // Every download overwrites the same file in the app's private files directory.
            fileName = parentActivity.getFilesDir()+"/"+ "organismes_xml.xml";
            OutputStream output = new FileOutputStream(fileName);

            byte data[] = new byte[1024];

            long total = 0;

            // read returns -1 at end of stream. Each pass writes at most 1024 bytes.
            while ((count = input.read(data)) != -1) {
                total += count;
                // total is a long, so total * 100 cannot overflow. Example: 512000 bytes of
                // 1024000 publishes "50". Without a known length no progress is published.
                if (lenghtOfFile > 0) {
                    publishProgress("" + (int) (total * 100 / lenghtOfFile));
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            // "OK" marks success. Any exception yields null, and onPostExecute then dismisses the
            // dialog and reports the failure.
            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Progress travels as a String and is parsed back to an int for the dialog.
        parentActivity.mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String result) {
    	parentActivity.mProgressDialog.dismiss();

        if(result != null) {
            try {
                // Create an input stream reader from the XML file
                File file = new File(fileName);
                InputStream is = new FileInputStream(file.getPath());
                // parse closes the stream itself, even when parsing fails.
                final ArrayList<Body> bodies = XMLParser.parse(is);
                System.out.println(bodies.size()+" bodies parsed.");
                // Saving to SQLite runs on a worker thread to keep it off the UI thread. The view
                // updates are posted back with runOnUiThread because views may only be touched
                // there.
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(parentActivity.bodiesActivity != null) {
                            // Get all the bodies from the XML and store them in the SQLite database
                            parentActivity.bodiesActivity.saveBodiesInSQLite(bodies);
                            // Update the lists of each view to display new bodies from database
                            updateList();
                        }
                        else {
                            System.out.println("The BodiesActivity is currently NULL in MainActivity :(");
                        }
                    }

                    private void updateList() {
                        parentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                            	parentActivity.bodiesActivity.initializeGPS();
                                // Get all the bodies from the local storage
                                BodiesActivity ba = parentActivity.bodiesActivity;
                                // The lists are read back only after saveBodiesInSQLite has
                                // returned, so they include the new rows.
                                ArrayList<Body> results = ba.getBodiesFromSQLite();
                                // Update the list of bodies with the adapter
                                ba.updateBodiesList(results, ba.adapter);
                                // Sort the list by type and update the list with typeAdapter
                                ba.updateBodiesList(ba.sortBodiesByTypeThenName(results), ba.typeAdapter);
                                // Get all the nearby bodies from the local storage
                                results = ba.getNearbyBodiesFromSQLite();
                                // Update the list of bodies with the nearbyAadapter
                                ba.updateBodiesList(results, ba.nearbyAdapter);
                            }
                        });
                    }
                });
                worker.start();
                // Called as soon as the file parses, without waiting for the worker to finish
                // saving. A file that cannot be read or parsed calls onFailure.
                callback.onSuccess(result);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                callback.onFailure(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                callback.onFailure(e.getMessage());
            }
        } else {
            callback.onFailure(null);
        }
    }
}
