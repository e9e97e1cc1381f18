/*
 * Downloads a small JSON document on a background thread and keeps one search term from it in the
 * default SharedPreferences, along with the time of the last successful check.
 * ProveriTerminZaMoreAppsPoPotrebi starts the download only when that time is more than the check
 * interval old. doInBackground returns the body or null, and onPostExecute parses it on the main
 * thread. Both values are stored only when a term is read. VratiTerminZaPretragu reads the stored
 * term, falling back to EntryData.DefaultPublisherId.
 */
package com.prirorel.helper.moreapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prirorel.entrydata.EntryData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Kreira novi thread koji ce da se konektuje prema serveru i vrati JSON fajl u kome stoji termin
 * za pretragu na Google Play-u da bi se korisniku ponudila "moje aplikacije"
 */
public class MoreAppsHelper extends AsyncTask<String, String, String> {

    private Context con;

    public MoreAppsHelper(Context context)
    {
        con = context;
    }

    public String VratiTerminZaPretragu()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
        // Returns the term last saved by onPostExecute, or the default until a check has ever
        // succeeded.
        String terminZaPretragu = sp.getString(StaticMembersMoreApps.KLJUC_TERMIN_ZA_PRETRAGU_MORE_APPS_BY_DEVELOPER_ID,EntryData.DefaultPublisherId);
        return terminZaPretragu;
    }

    public void ProveriTerminZaMoreAppsPoPotrebi()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
        // -1 marks "never succeeded", so the difference below is larger than the interval and the
        // first call always downloads.
        long vremeZadnjeUspesneProvere = sp.getLong(StaticMembersMoreApps.KLJUC_VREME_ZADNJE_USPESNE_PROVERE_MORE_APPS_BY_DEVELOPER_ID, -1);
        long trenutnoVreme = System.currentTimeMillis();

        // VREME_ZA_PROVERU_JSON is 1000*60*60*24*3 = 259,200,000 ms; a success two days ago gives
        // about 172,800,000, so no request is made.
        if((trenutnoVreme - vremeZadnjeUspesneProvere) > StaticMembersMoreApps.VREME_ZA_PROVERU_JSON)
        {
            // An AsyncTask instance runs at most once, so each due check needs a new
            // MoreAppsHelper; a second execute on the same instance throws IllegalStateException.
            execute(StaticMembersMoreApps.URL_JSON_TERMIN_ZA_PRETRAGU);
        }
    }

    @Override
    protected String doInBackground(String... uri) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response;
        String responseString = null;
        try {
            // Only uri[0] is used. Any status other than 200 is turned into an IOException, and
            // every caught failure leaves responseString null.
            response = httpclient.execute(new HttpGet(uri[0]));
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                responseString = out.toString();
                out.close();
            } else {
                //Closes the connection.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // ERROR is the failure marker: a null result, invalid JSON or a missing key throws inside
        // the try and leaves it set, and a server value equal to ERROR also counts as failure.
        String terminZaPretragu = StaticMembersMoreApps.ERROR;
        try
        {
            JSONObject jobj = new JSONObject(result);
            terminZaPretragu = jobj.getString(StaticMembersMoreApps.TAG_TERMIN_ZA_PRETRAGU);
            Log.d("TERMIN ZA PRETRAGU JE", terminZaPretragu );
        }
        catch (Exception ex){

        }

        if(!terminZaPretragu.equals(StaticMembersMoreApps.ERROR))
        {
            //uspesno procitan i vracen termin za pretragu
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
            long trVreme = System.currentTimeMillis();
            // A failed check writes nothing, so the old term stays and the next due call retries.
            sp.edit().putLong(StaticMembersMoreApps.KLJUC_VREME_ZADNJE_USPESNE_PROVERE_MORE_APPS_BY_DEVELOPER_ID,
                    trVreme
            ).apply();

            sp.edit().putString(StaticMembersMoreApps.KLJUC_TERMIN_ZA_PRETRAGU_MORE_APPS_BY_DEVELOPER_ID,
                    terminZaPretragu
            ).apply();

            Log.i("testmoreapps", "Pronasao termin = " + terminZaPretragu);
        }
    }

}
