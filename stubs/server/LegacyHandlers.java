// Server stand-in for the app's backend: the actions of the older version's API (.../base/version1.0/app) that its start and main tabs call.
package server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The older API posts {action, ...params} to one path (routed as /legacy?action=N). Actions not here answer
 * {code "0", data {}}, which the older screens take as an empty answer.
 */
final class LegacyHandlers {
    private LegacyHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String a = "/legacy?action=";

        // WelcomeActivity: the launch advert (AdResponse), or data null when there is none.
        s.on(a + "18", false, r -> {
            List<JsonObject> ads = st.where("adverts", ad -> "advert".equals(Store.text(ad, "eventKey")));
            if (ads.isEmpty())
                return JsonNull.INSTANCE;
            JsonObject ad = ads.get(0), o = new JsonObject();
            o.addProperty("id", Store.text(ad, "id"));
            o.addProperty("img", Store.text(ad, "img"));
            o.addProperty("url", Store.text(ad, "url"));
            o.addProperty("event_type", Store.text(ad, "eventType"));
            o.addProperty("times", ad.get("times").getAsInt());
            return o;
        });
    }
}
