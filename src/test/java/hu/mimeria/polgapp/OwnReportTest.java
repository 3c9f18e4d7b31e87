package hu.mimeria.polgapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OwnReportTest {
    @Rule
    public final Fixture.StandIn backend = new Fixture.StandIn();

    @Before
    public void setUp() throws Exception {
        Fixture.signIn();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOwnReportsAndOpensDetail() throws Exception {
        OwnReport activity = Robolectric.buildActivity(OwnReport.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_report);
        Fixture.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2026-11-30 10:15 Gödöllő", text(row, R.id.tv_date));
        assertEquals("Rongálás", text(row, R.id.tv_subject));
        assertEquals("Feldolgozva", text(row, R.id.tv_status2));
        assertEquals(R.drawable.status_green, shadowOf(row.findViewById(R.id.tv_status2).getBackground()).getCreatedFromResId());

        row.performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Gödöllő, Szabadság tér 3.", text(detail.getWindow().getDecorView(), R.id.tv_all_address));
        assertEquals("A járőr ellenőrizte a helyszínt.", text(detail.getWindow().getDecorView(), R.id.tv_all_message));
    }

    @Test
    public void eachStatusHasItsColour() {
        assertEquals(R.drawable.status_yellow, OwnReport.getColor("Járőr elindult"));
        assertEquals(R.drawable.status_green, OwnReport.getColor("Feldolgozva"));
        assertEquals(R.drawable.status_grey, OwnReport.getColor("Lezárva"));
        assertEquals(R.drawable.status_blue, OwnReport.getColor("Beérkezett"));
    }

    @Test
    public void expiredSessionShowsServerMessage() throws Exception {
        backend.rows("user").get(0).put("session_key", "");
        Robolectric.buildActivity(OwnReport.class).setup();
        Fixture.await(() -> "Lejárt munkamenet, jelentkezzen be újra!".equals(ShadowToast.getTextOfLatestToast()));
        backend.answerHttpErrors();
        Robolectric.buildActivity(OwnReport.class).setup();
        Fixture.await(() -> "Szerverhiba: 500".equals(ShadowToast.getTextOfLatestToast()));
    }
}
