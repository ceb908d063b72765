/*
 * Collects run records (packet type 990) sent in reply to list request 450, then removes
 * duplicates and counts the runs that have a track. handleItem only adds runs to the list. execute
 * runs after the list has been received: it filters the runs and writes both the filtered list and
 * the count of runs with a track into the shared CourseState for later workflows.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.c.command.ShortCommand;
import com.jaltetix.packet.value.Writable;

import java.util.LinkedList;

public final class ActivitiesWorkflow extends ListWorkflow {
    private LinkedList<Writable> runs;
    private int activityCount;

    public ActivitiesWorkflow(CourseState context) {
        super(context);
        runs = new LinkedList<>();
    }

    /**
     * Two runs match when their lengths are equal and either that length is not -1 or their
     * offsets are also equal. Example: lengths 5 and 5 match whatever the offsets; lengths -1 and
     * -1 with offsets 3 and 4 do not match.
     */
    private static boolean containsDuplicate(LinkedList<Writable> runs, Writable run2) {
        for(Writable run1: runs)
            if (run1.getLength() == run2.getLength()
                    && ((run2.getLength() != -1) || (run1.getOffset() == run2.getOffset())))
                return true;
        return false;
    }

    @Override
    protected final void handleItem(Packet p) {
        if (p.type == 990) {
            Writable asValues = (Writable) p;
            runs.add(asValues);
            report ("receiving run " + (activityCount+1));
            AppLog.debug("Run " + activityCount + ", track index " + asValues.getLength()
                    + ", f/l lap " + asValues.getOffset() + ", " + asValues.getId());
            activityCount ++;
        }
    }

    @Override
    protected final void execute() {
        report(activityCount + " activities found");

        LinkedList<Writable> filteredRuns = new LinkedList<>();
        Writable current;
        int runsWithTracks = 0;

        // Draining in arrival order keeps the first run of each matching group. Runs with length
        // -1 are kept but not counted in runsWithTracks.
        while (!runs.isEmpty()) {
            current = runs.remove();
            if (!containsDuplicate(filteredRuns, current)) {
                filteredRuns.add(current);
                if (current.getLength() != -1) runsWithTracks++;
            }
        }
        runs = filteredRuns;
        // Reset to the filtered size, so the second report and later readers see the count after
        // duplicates are removed.
        activityCount = runs.size();
        ((CourseState) state).trackCount = runsWithTracks;

        report(activityCount + " non-duplicated activities found");
        report(runsWithTracks + " with GPS track");

        ((CourseState) state).runs = runs;
    }

    @Override
    protected final Frame createListRequest() {
        report("requesting activities");
        return new ShortCommand((short) 450);
    }
}
