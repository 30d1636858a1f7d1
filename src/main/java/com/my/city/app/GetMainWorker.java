/*
 * Runs as a WorkManager job off the main thread. It posts get_main with the current city and
 * device ids and waits for the answer synchronously. On a response_code of 1 it saves the whole
 * answer to the local database, then stores the city id and name and marks the database as
 * downloaded.
 */
package com.my.city.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

/**
 * Downloads the city's main data (city info, languages, businesses) and stores it in the local
 * database. Output "status": "success", or "error" when the call or the data fails.
 */
public class GetMainWorker extends Worker {

    public GetMainWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String status = "error";
        try {
            // fetch blocks on this worker thread, so no callback is needed. A network or parse
            // failure lands in the catch, and the status stays "error".
            JsonObject main = new APIController<JsonObject>(getApplicationContext(), "get_main") {
                @Override
                protected JsonObject parse(String response) {
                    return JsonParser.parseString(response).getAsJsonObject();
                }
            }.addPart("city_id", Utils.city_UDID).addPart("device_id", Constants.android_DeviceId).postData().fetch();

            // Any other code leaves the database and preferences untouched. If city_info cannot be
            // read after the save, the status stays "error" and the download flag is not set.
            if (main.getAsJsonObject("response_status").get("response_code").getAsInt() == 1) {
                UILApplication.application.getDbHelper().saveMainData(main);
                JsonObject city = main.getAsJsonObject("city_info");
                AppPreference pref = AppPreference.getInstance(getApplicationContext());
                pref.saveCityId(city.get("city_id").getAsString());
                pref.saveCityName(city.get("city_name").getAsString());
                pref.saveDBDownloadStatus(true);
                status = "success";
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // The job always reports success to WorkManager, so it is not retried. Callers must read
        // the "status" output to learn the outcome.
        return Result.success(new Data.Builder().putString("status", status).build());
    }
}
