package com.my.city.app;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.my.city.app.beans.Business;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallDownloadsTheCityAndShowsItsBusinesses() throws Exception {
        startServer();
        MainActivity main = launch(MainActivity.class);

        ListView list = await(() -> (ListView) main.findViewById(R.id.business_list));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Blue Door Bakery", ((Business) list.getAdapter().getItem(0)).getBusiness_name());
        assertEquals("Riverton", MainActivity.actionbar_tv_title.getText().toString());
        TextView row = list.getAdapter().getView(2, null, list).findViewById(android.R.id.text1);
        assertEquals("Pages Bookshop", row.getText().toString());
    }
}
