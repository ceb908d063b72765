/*
 * Loads and saves gear and its links to activities with raw SQL through the inherited helper.
 * Result objects are made reflectively from a class the caller passes in, which needs a public
 * no-argument constructor and must implement the interface it is cast to. Totals come from left
 * outer joins from gear through ActivityGear to activity, grouped by gear ID, so gear with no
 * activities still appears. In that case its NULL sums read back as 0 from the cursor. Summed
 * activity distance is divided by 1000 before it is returned.
 */
package com.jaltetix.sportablet.database;

import android.content.ContentValues;
import android.content.Context;

import com.jaltetix.sportablet.gear.GearDetails;
import com.jaltetix.sportablet.gear.GearSelection;
import com.jaltetix.sportablet.gear.GearSummary;

import java.io.IOException;
import java.util.ArrayList;

public final class GearDao extends ActivityDatabase {
    public GearDao(Context context) throws IOException {
        super(context);
    }

    public final GearDetails loadGear(Long id, Class gearClass) throws IllegalAccessException, InstantiationException  {
        // The instance is created before the query, so an ID with no row returns a blank object
        // whose id is still null.
        GearDetails gear = (GearDetails) gearClass.newInstance();

        try {
            String sql = "select gear.ID, brand, model, nickname, notes, purchaseDateTimestamp, " +
                "price, currency, offsetDistanceKm, offsetTimeSecs, retired, sum(activity.distance) / 1000, " +
                " sum(activity.duration) from gear left outer " +
                " join  activitygear on gear.id = activitygear.gearid " +
                " left outer join  activity on activity.id = activitygear.activityid " +
                " where gear.id ='" + id + "' group by gear.id";

            this.cursor = this.helper.query(sql);

            if (this.cursor.moveToFirst()) {
                gear.setId(this.cursor.getLong(0));
                gear.setBrand(this.cursor.getString(1));
                gear.setModel(this.cursor.getString(2));
                gear.setNickname(this.cursor.getString(3));
                gear.setNotes(this.cursor.getString(4));
                gear.setPurchaseTimestamp(this.cursor.getLong(5));
                gear.setPrice(this.cursor.getDouble(6));
                gear.setCurrency(this.cursor.getString(7));
                gear.setOffsetDistance(this.cursor.getDouble(8));
                gear.setOffsetTime(this.cursor.getInt(9));
                gear.setRetired(this.cursor.getInt(10) > 0);
                gear.setActivityDistance(this.cursor.getDouble(11));
                gear.setActivityDuration(this.cursor.getInt(12));
            }
        } finally {
            this.closeCursor();
        }

        return gear;
    }

    /**
     * Lists non-retired gear plus any gear already linked to activityId, even if retired. included
     * is 1 for linked gear and NULL (read as 0) otherwise. For example, a retired, linked item
     * appears with included true, while a retired, unlinked item is left out. Linked items sort
     * first, then the rest by nickname.
     */
    public final ArrayList loadGearsForActivity(Class gearClass, int activityId) throws IllegalAccessException, InstantiationException  {
        ArrayList gears = new ArrayList();

        try {
            String sql = "select id, nickname, retired, included from gear " +
                    "left outer join (select gearid as gid , 1 as included from activitygear " +
                    " where activitygear.activityid = '" + activityId + "' ) on gear.id = gid " +
                    "where retired = 0 or included > 0 order by included desc, nickname asc";

            this.cursor = this.helper.query(sql);

            if (this.cursor.moveToFirst()) {
                do {
                    GearSelection gearSelection = (GearSelection) gearClass.newInstance();
                    gearSelection.setGearId(this.cursor.getLong(0));
                    gearSelection.setNickname(this.cursor.getString(1));
                    gearSelection.setRetired(this.cursor.getInt(2) > 0);
                    gearSelection.setIncluded(this.cursor.getInt(3) > 0);
                    gearSelection.setActivityId(activityId);
                    gears.add(gearSelection);
                } while (this.cursor.moveToNext());
            }
        } finally {
            this.closeCursor();
        }

        return gears;
    }

    /**
     * With includeRetired false, only rows with retired = 0 are kept; rows come back ordered by
     * nickname.
     */
    public final ArrayList loadAllGears(boolean includeRetired, Class gearClass) throws IllegalAccessException, InstantiationException  {
        ArrayList gears = new ArrayList();

        try {
            String sql = "select gear.ID, brand, model, nickname, sum(activity.distance) / 1000, " +
                "gear.offsetDistanceKm, sum(activity.duration), gear.offsetTimeSecs from gear ";

            sql += " left outer " +
                " join  activitygear on gear.id = activitygear.gearid " +
                " left outer join  activity on activity.id = activitygear.activityid";
            if (!includeRetired) {
                sql += " where gear.retired ='0' ";
            }
            sql += " group by gear.id order by nickname asc";

            this.cursor = this.helper.query(sql);

            if (this.cursor.moveToFirst()) {
                do {
                    GearSummary gear = (GearSummary) gearClass.newInstance();
                    gear.setId(this.cursor.getLong(0));
                    gear.setBrand(this.cursor.getString(1));
                    gear.setModel(this.cursor.getString(2));
                    gear.setNickname(this.cursor.getString(3));
                    gear.setActivityDistance(this.cursor.getDouble(4));
                    gear.setOffsetDistance(this.cursor.getDouble(5));
                    gear.setActivityDuration(Math.round(this.cursor.getInt(6)));
                    gear.setOffsetTime(this.cursor.getInt(7));
                    gears.add(gear);
                } while (this.cursor.moveToNext());
            }
        } finally {
            this.closeCursor();
        }

        return gears;
    }

    /**
     * An included selection inserts a link row; otherwise every link between this gear and
     * activity is deleted. No existing row is checked before the insert.
     */
    public final void saveGearSelection(GearSelection gearSelection) {
        ContentValues values = new ContentValues();
        Long gearId = gearSelection.getGearId();
        int activityId = gearSelection.getActivityId();

        if (gearSelection.isIncluded()) {
            values.put("activityID", activityId);
            values.put("gearID", gearId);
            this.helper.insertRow("ActivityGear", values);
        } else {
            this.helper.deleteRows("ActivityGear", "gearID = '" + gearId + "' AND activityID='" + activityId + "'");
        }
    }

    /**
     * A null id inserts a row and writes the new row ID back to gear, so a later call updates that
     * row instead; otherwise the row with that ID is updated. Activity totals are not written,
     * only the offsets and stored fields.
     */
    public final void storeGear(GearDetails gear) {
        ContentValues values = new ContentValues();

        values.put("brand", gear.getBrand());
        values.put("model", gear.getModel());
        values.put("nickname", gear.getNickname());
        values.put("notes", gear.getNotes());
        values.put("purchaseDateTimestamp", gear.getPurchaseTimestamp());
        values.put("price", gear.getPrice());
        values.put("currency", gear.getCurrency());
        values.put("offsetDistanceKm", gear.getOffsetDistance());
        values.put("offsetTimeSecs", gear.getOffsetTime());
        values.put("retired", gear.isRetired());

        Long id = gear.getId();

        if (id == null) {
            id = this.helper.insertRow("Gear", values);
            gear.setId(id);
        } else {
            this.helper.updateRows("Gear", values, "ID = " + id);
        }
    }
}
