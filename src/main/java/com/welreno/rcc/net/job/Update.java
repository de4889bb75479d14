/*
 * Incremental sync job. When the device is online it pulls changes since the last stored update
 * time from nine endpoints and applies each to the local database in its own transaction. The
 * since-time is read from DBInfo row 0 minus 900 seconds. It moves forward to this sync's start
 * time only if no request failed. News, categories and delegates use download(), groups, printers,
 * their fields and search fields use update(), and resources are reloaded whole. execute() always
 * returns null; its effect is the database writes.
 */
package com.welreno.rcc.net.job;

import android.content.Context;

import com.welreno.rcc.L;
import com.welreno.rcc.ZebraApplication;
import com.welreno.rcc.ZebraDbAdapter;
import com.welreno.rcc.model.Category;
import com.welreno.rcc.model.Contact;
import com.welreno.rcc.model.Coordinate;
import com.welreno.rcc.model.DBInfo;
import com.welreno.rcc.model.Delegate;
import com.welreno.rcc.model.Field;
import com.welreno.rcc.model.Group;
import com.welreno.rcc.model.GroupField;
import com.welreno.rcc.model.GroupFields;
import com.welreno.rcc.model.Groups;
import com.welreno.rcc.model.News;
import com.welreno.rcc.model.Printer;
import com.welreno.rcc.model.PrinterField;
import com.welreno.rcc.model.PrinterFields;
import com.welreno.rcc.model.Printers;
import com.welreno.rcc.model.Resource;
import com.welreno.rcc.model.Resources;
import com.welreno.rcc.model.SearchField;
import com.welreno.rcc.model.SearchFields;
import com.welreno.rcc.model.Value;
import com.welreno.rcc.net.NetJob;

@Deprecated
public class Update extends NetJob {
    private static final String API_NEWS = BASE_URL + "news.php?date=";
    private static final String API_CATEGORIES = BASE_URL + "categories.php?date=";
    private static final String API_DELEGATES = BASE_URL + "delegates.php?date=";
    private static final String API_RESOURCES = BASE_URL + "resources.php?date=";
    private static final String API_GROUPS = BASE_URL + "groups.php?date=";
    private static final String API_GROUP_FIELDS = BASE_URL + "group.php?date=";
    private static final String API_PRINTERS = BASE_URL + "printers.php?date=";
    private static final String API_PRINTER_FIELDS = BASE_URL + "printer.php?date=";
    private static final String API_SEARCH_FIELDS = BASE_URL + "searchfields.php?date=";
    
    /**
     * Used for the connectivity check and to reach the ZebraApplication, its handler and its
     * database.
     */
    private Context cnt;
    /**
     * Seconds since the epoch, sent as date= to every endpoint; stays 0 while no update time is
     * stored.
     */
    private long requestTime;
    private long startTime;
    /**
     * When true, execute() announces whether it found the device online.
     */
    private boolean isCheckOnlineMessageShow;
    
    public Update(Context cnt) {
        this.cnt = cnt;
        requestTime = 0;
        startTime = 0;
        isCheckOnlineMessageShow = false;
    }

    public Update(Context cnt, boolean isCheckOnlineMessageShow) {
        this.cnt = cnt;
        requestTime = 0;
        startTime = 0;
        this.isCheckOnlineMessageShow = isCheckOnlineMessageShow;
    }

    @Override
    public String execute() {
        startTime = System.currentTimeMillis();
        L.d("start update");
        final boolean online = L.isOnline(cnt);
        
        // execute() runs on the worker thread, so the notice is posted to the application's
        // handler instead of being shown directly.
        if (isCheckOnlineMessageShow) {
            ((ZebraApplication)cnt.getApplicationContext()).getH().post(new Runnable() {
                @Override
                public void run() {
                    L.t(cnt, online ? "online" : "offline");
                }
            });
        }
        
        if (online) {
            final ZebraDbAdapter db = ((ZebraApplication)cnt.getApplicationContext()).getDB();
            DBInfo dbi = db.getDBInfo(0);
            // Taken before any download, so anything the server changes during this sync is asked
            // for again next time.
            long newRequestTime = System.currentTimeMillis() / 1000L;
            if (dbi != null) {
                // Example: a stored date of "1000900" gives requestTime 1000000. A stored date
                // that is not a number makes parseLong throw, which ends the job in the NetManager
                // loop.
                requestTime = Long.parseLong(dbi.getDate()) - 900;  // 15 min
            }
            L.w("request time = " + requestTime + " - " + L.UnixTimeStampToDate(requestTime));
            
            // Each load commits on its own, so a later failure leaves the earlier ones applied. In
            // that case failed keeps the stored time unchanged.
            loadNews(db);
            loadCategories(db);
            loadDelegates(db);
            loadResources(db);
            loadGroups(db);
            loadGroupFields(db);
            loadPrinters(db);
            loadPrinterFields(db);
            loadSearchFields(db);
            
            // After a failed request the last update time stays, so the next update asks again
            // for what this one missed.
            if (!failed) {
                requestTime = newRequestTime;

                // Row 0 is the single record of the last update time and is overwritten on every
                // successful sync.
                DBInfo dbi1 = new DBInfo();
                dbi1.setId(0);
                dbi1.setInfo("last update unix timestamp");
                dbi1.setDate(String.valueOf(requestTime));
                db.replaceDBInfo(dbi1);
            }
        }
        long t = (System.currentTimeMillis() - startTime) / 1000;
        L.d("finish update (" + t + " s)");
        return null;
    }

    /**
     * A delegate with rem "0" is written with its coordinates and contacts, each of which is again
     * kept or deleted by its own rem. Any other rem deletes the delegate and every coordinate and
     * contact it lists.
     */
    private void loadDelegates(ZebraDbAdapter db) {
        String response = download(requestTime, API_DELEGATES);
        if (response != null) {
            // If parsing or a database call throws, finally still ends the transaction without
            // trSetSuccessful having run, and the exception leaves execute().
            db.trBegin();
            try {
                for (Delegate deleg : gson.fromJson(response, Delegate[].class)) {
                    if (deleg.getRem().equals("0")) {
                        db.replaceSup(deleg);
                        for (Coordinate coord : deleg.getCoordinates()) {
                            if (coord.getRem().equals("0")) {
                                coord.setIdSup(deleg.getId());
                                db.replaceCoord(coord);
                            } else {
                                db.deleteCoordinate(coord);
                            }
                        }
                        for (Contact cont : deleg.getContacts()) {
                            if (cont.getRem().equals("0")) {
                                db.replaceContact(cont);
                            } else {
                                db.deleteContact(cont);
                            }
                        }
                    } else {
                        db.deleteSupplier(deleg);
                        for (Coordinate coord : deleg.getCoordinates()) {
                            db.deleteCoordinate(coord);
                        }
                        for (Contact cont : deleg.getContacts()) {
                            db.deleteContact(cont);
                        }
                    }
                }
                db.trSetSuccessful();
            } finally {
                db.trEnd();
            }
        }    
    }

    private void loadCategories(ZebraDbAdapter db) {
        String response = download(requestTime, API_CATEGORIES);
        if (response != null) {
            db.trBegin();
            try {
                for (Category cat : gson.fromJson(response, Category[].class)) {
                    if (cat.getRem().equals("0")) {
                        db.replaceCat(cat);
                    } else {
                        db.deleteCategory(cat);
                    }
                }
                db.trSetSuccessful();
            } finally {
                db.trEnd();
            }
        }
    }

    private void loadNews(ZebraDbAdapter db) {
        String response = download(requestTime, API_NEWS);
        if (response != null) {
            db.trBegin();
            try {
                for (News news : gson.fromJson(response, News[].class)) {
                    if (news.getRem().equals("0")) {
                        db.replaceNews(news);
                    } else {
                        db.deleteNews(news);
                    }
                }
                db.trSetSuccessful();
            } finally {
                db.trEnd();
            }
        }
    }

    private void loadGroups(ZebraDbAdapter db) {
        String response = update(requestTime, API_GROUPS);
        if (response != null) {
            Groups r = gson.fromJson(response, Groups.class);
            if (r != null && r.isValid()) {
                db.trBegin();
                try {
                    for (Group g : r.getGroups()) {
                        // A removed group also has all its group fields deleted by group id.
                        if (g.isRm()) {
                            db.deleteGroup(g);
                            db.deleteGroupField(g.getGroupId());
                        } else {
                            db.replaceGroup(g);
                        }
                    }
                    db.trSetSuccessful();
                } finally {
                    db.trEnd();
                }
            }
        }
    }

    private void loadGroupFields(ZebraDbAdapter db) {
        String response = update(requestTime, API_GROUP_FIELDS);
        if (response != null) {
            GroupFields r = gson.fromJson(response, GroupFields.class);
            if (r != null && r.isValid()) {
                // Only the first GroupField is used, as a reusable row buffer. Each field copies
                // its ids, name and unit into it, and each value then fills the value part before
                // a replace. A field with three values therefore writes three rows through the
                // same object.
                GroupField o = r.getFirst();
                if (o != null) {
                    db.trBegin();
                    try {
                        for (Field f : o.getFields()) {
                            o.setFieldId(f.getId());
                            o.setGroupId(f.getGroupId());
                            o.setName(f.getName());
                            o.setUnit(f.getUnit());
                            // A removed field is deleted by group id and field id, and its values
                            // are not read.
                            if (f.isRm()) {
                                db.deleteGroupField(f.getGroupId(), f.getId());
                            } else {
                                for (Value v : f.getValues()) {
                                    o.setValueId(v.getId());
                                    o.setValue(v.getValue());

                                    db.replaceGroupField(o);
                                }
                            }
                        }
                        db.trSetSuccessful();
                    } finally {
                        db.trEnd();
                    }
                }
            }
        }
    }

    private void loadPrinters(ZebraDbAdapter db) {
        String response = update(requestTime, API_PRINTERS);
        if (response != null) {
            Printers r = gson.fromJson(response, Printers.class);
            if (r != null && r.isValid()) {
                db.trBegin();
                try {
                    for (Printer p : r.getPrinters()) {
                        // As with groups, a removed printer takes its printer fields with it.
                        if (p.isRm()) {
                            db.deletePrinter(p);
                            db.deletePrinterField(p.getPrinterId());
                        } else {
                            db.replacePrinter(p);
                        }
                    }
                    db.trSetSuccessful();
                } finally {
                    db.trEnd();
                }
            }
        }
    }

    private void loadPrinterFields(ZebraDbAdapter db) {
        String response = update(requestTime, API_PRINTER_FIELDS);
        if (response != null) {
            PrinterFields r = gson.fromJson(response, PrinterFields.class);
            if (r != null && r.isValid()) {
                // The first entry is again a reused buffer, but each printer field carries a
                // single value, so there is one row per field.
                PrinterField o = r.getFirst();
                if (o != null) {
                    db.trBegin();
                    try {
                        for (Field f : o.getFields()) {
                            o.setPrinterId(f.getPrinterId());
                            o.setFieldId(f.getId());
                            o.setName(f.getName());
                            o.setUnit(f.getUnit());
                            o.setValue(f.getValue());
                            if (f.isRm()) {
                                db.deletePrinterField(f.getPrinterId(), f.getId());
                            } else {
                                db.replacePrinterField(o);
                            }
                        }
                        db.trSetSuccessful();
                    } finally {
                        db.trEnd();
                    }
                }
            }
        }
    }

    private void loadSearchFields(ZebraDbAdapter db) {
        String response = update(requestTime, API_SEARCH_FIELDS);
        if (response != null) {
            SearchFields r = gson.fromJson(response, SearchFields.class);
            if (r != null && r.isValid()) {
                SearchField o = r.getFirst();
                if (o != null) {
                    db.trBegin();
                    try {
                        for (Field f : o.getFields()) {
                            o.setFieldId(f.getId());
                            o.setFieldName(f.getName());
                            o.setFieldUnit(f.getUnit());
                            o.setFieldTypeId(f.getTypeId());
                            o.setFieldType(f.getType());
                            o.setCategoryId(f.getCategoryId());
                            if (f.isRm()) {
                                // The category id was copied into o just above, so the delete
                                // targets this field's category.
                                db.deleteSearchField(o.getCategoryId(), f.getId());
                            } else {
                                for (Value v : f.getValues()) {
                                    o.setValueId(v.getId());
                                    o.setValueName(v.getValue());
                                    db.replaceSearchField(o);
                                }
                            }
                        }
                        db.trSetSuccessful();
                    } finally {
                        db.trEnd();
                    }
                }
            }
        }
    }

    private void loadResources(ZebraDbAdapter db) {
        // Resources skip the check step and are always fetched with check=0.
        String response = load(API_RESOURCES + requestTime + UNCHECK);

        if (response != null) {
            Resources r = gson.fromJson(response, Resources.class);
            if (r != null && r.isValid()) {
                db.trBegin();
                // Every stored resource is deleted inside the transaction before the new list is
                // written, so afterwards the table holds only what was received. This happens only
                // when the response parsed into a valid Resources.
                db.deleteAllResources();
                try {
                    for (Resource o : r.getResources()) {
                        db.replaceResource(o);
                    }
                    db.trSetSuccessful();
                } finally {
                    db.trEnd();
                }
            }
        }
    }
}
