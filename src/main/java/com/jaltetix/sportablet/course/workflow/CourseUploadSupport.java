/*
 * Decides whether course upload can go ahead. evaluateCondition is true only when all five course
 * record types in RecordTypeTable.courseRecords equal 1006, 1007, 311, 304 and 1012. The
 * controller assigns the ifTrue and ifFalse states that follow this branch.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.record.RecordTypeTable;
import com.jaltetix.sportablet.transfer.BranchState;
import com.jaltetix.sportablet.transfer.TransferContext;

public final class CourseUploadSupport extends BranchState
{
	public CourseUploadSupport(TransferContext data)
	{
		super(data);
	}

	@Override
	protected final boolean evaluateCondition()
	{
		boolean supported =		
			(
				(RecordTypeTable.courseRecords.courseType == 1006) && 
				(RecordTypeTable.courseRecords.courseNameType == 1007) &&                        
				(RecordTypeTable.courseRecords.courseTrackType == 311) &&
				(RecordTypeTable.courseRecords.courseLapType == 304) &&
				(RecordTypeTable.courseRecords.courseDistanceType == 1012)

			);
		AppLog.debug("upload course supported: " + supported);
	    return supported;	
	}
}
