// Stand-in for the SDK's backend: the web pages the init data names (protocols, customer service, menu pages)
// and the floating menu's icons.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * <ul>
 * <li>GET /web/user-protocol/, /web/private-protocol/, /web/kf/, /web/gift/, /web/news/ : plain
 * HTML pages (the init's web.* and the login's menu URLs).</li>
 * <li>GET /img/menu/&lt;name&gt;.png : the menu icons (ext_icon, ext_a_icon).</li>
 * <li>GET /img/exit.png : the exit dialog's image (the init's dialog.logout.dialog_url, sent only
 * after {@link #setExitImage}(true)); its target_url is the news page.</li>
 * </ul>
 */
public class WebEndpoints implements Endpoint {

    public static final String USER_PROTOCOL = "/web/user-protocol/";
    public static final String PRIVATE_PROTOCOL = "/web/private-protocol/";
    public static final String KF = "/web/kf/";
    public static final String GIFT = "/web/gift/";
    public static final String NEWS = "/web/news/";
    public static final String MENU_ICON = "/img/menu/";
    public static final String EXIT_IMAGE = "/img/exit.png";

    private final StandInServer server;
    private volatile boolean exitImage = false;

    WebEndpoints(StandInServer server) {
        this.server = server;
    }

    /** The init data's "web" block. */
    JsonObject webData() {
        JsonObject web = new JsonObject();
        web.addProperty("user_protocol", server.url(USER_PROTOCOL));
        web.addProperty("private_protocol", server.url(PRIVATE_PROTOCOL));
        web.addProperty("kf", server.url(KF));
        return web;
    }

    /** true: init hands out the exit dialog's image and target page (dialog.logout); false: no dialog block. */
    public void setExitImage(boolean exitImage) {
        this.exitImage = exitImage;
    }

    /** The init data's "dialog" block, or null when the exit image is off. */
    JsonObject dialogData() {
        if (!exitImage) {
            return null;
        }
        JsonObject logout = new JsonObject();
        logout.addProperty("dialog_url", server.url(EXIT_IMAGE));
        logout.addProperty("target_url", server.url(NEWS));
        JsonObject dialog = new JsonObject();
        dialog.add("logout", logout);
        return dialog;
    }

    /** The login answer's outside_menu (floating window's side menu). */
    JsonArray outsideMenu() {
        JsonArray menu = new JsonArray();
        menu.add(menuItem("Customer Service", "kefu_display", server.url(KF), "kf", 2));
        menu.add(menuItem("Gift", "gift_display", server.url(GIFT), "gift", 1));
        return menu;
    }

    /** The login answer's inside_menu (the "more" page). */
    JsonArray insideMenu() {
        JsonArray menu = new JsonArray();
        menu.add(menuItem("News", "news_display", server.url(NEWS), "news", 1));
        return menu;
    }

    private JsonObject menuItem(String name, String type, String url, String icon, int order) {
        JsonObject item = new JsonObject();
        item.addProperty("show_name", name);
        item.addProperty("display_type", type);
        item.addProperty("url", url);
        item.addProperty("ext_icon", server.url(MENU_ICON + icon + ".png"));
        item.addProperty("ext_a_icon", server.url(MENU_ICON + icon + "_a.png"));
        item.addProperty("order", order);
        return item;
    }

    @Override
    public MockResponse handle(Call c) {
        if (c.is(USER_PROTOCOL)) {
            return page("User Agreement", "This is the stand-in server's user agreement page.");
        }
        if (c.is(PRIVATE_PROTOCOL)) {
            return page("Privacy Policy", "This is the stand-in server's privacy policy page.");
        }
        if (c.is(KF)) {
            return page("Customer Service", "This is the stand-in server's customer service page.");
        }
        if (c.is(GIFT)) {
            return page("Gift", "This is the stand-in server's gift page.");
        }
        if (c.is(NEWS)) {
            return page("News", "This is the stand-in server's news page.");
        }
        if (c.is(EXIT_IMAGE)) {
            return Envelope.bytes(Png.solid(300, 200, 0xFF4A90E2), "image/png");
        }
        if (c.path().startsWith(MENU_ICON) && c.path().endsWith(".png")) {
            boolean active = c.path().endsWith("_a.png");
            return Envelope.bytes(Png.solid(48, 48, active ? 0xFFF5A623 : 0xFF9B9B9B), "image/png");
        }
        return null;
    }

    static MockResponse page(String title, String text) {
        return Envelope.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>");
    }
}
