package com.jaltetix.sportablet.ant.fs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dsi.ant.exception.AntInterfaceException;
import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.log.AppLog;
import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.course.workflow.CourseState;
import com.jaltetix.sportablet.course.workflow.WorkflowException;
import com.jaltetix.sportablet.e.ant.transfer.TransferData;
import com.jaltetix.sportablet.database.AppPreferences;
import com.jaltetix.sportablet.workout.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * ANT-FS host. Until onAuthenticated turns on garminMode, bursts, messages and rx failures go to
 * AntFsChannel. After that they go to the SyncState engine for currentState.
 */
public final class AntFsLink extends AntFsChannel
{
	TransferData config;

	/**
	 * Id of an ack held back by sendAck. processMessage resends it while ackPostponed is set.
	 */
	short ackSeq;
	boolean ackPostponed; // will retry on rx

	// delay control for acks
	private boolean antDelayAck;

	/**
	 * Indexed by SyncPhase.ordinal(), so the slot order built in onAuthenticated must match the
	 * SyncPhase declaration order.
	 */
	SyncState states[];
	SyncPhase currentState;
	boolean garminMode;

	/**
	 * Create an ANT-FS host.
	 */
	public AntFsLink(TransferData d)
	{
		super(d);
		config = d;

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(config.context);
		antDelayAck = p.getBoolean("antDelayAck", false);
	}

	private void sendAck(short burstMsgId) throws AntRemoteException, AntServiceNotConnectedException
	{
		// Outside client state 0x02 the ack is either postponed (antDelayAck) or sent anyway with
		// a log line.
		if (clientState.deviceState != 0x02)
		{
			if (antDelayAck)
			{
				// store the message id, the ack is retried on the next message
				AppLog.debug("ack in state " + clientState.deviceState + ", postponed");
				this.ackPostponed = true;
				this.ackSeq = burstMsgId;
				return;
			}
			else
			{
				AppLog.debug("sending ack in state " + clientState.deviceState);
			}
		}

		// Cleared before sending, so processMessage does not resend an ack that went out here.
		this.ackPostponed = false;

		AppLog.debug("ack state: " + this.currentState.name());
		byte[] msg = new byte[5];

		// burst message id, high byte first
		msg[0] = 6;
		msg[2] = 2;
		// Byte 1 stays zero. For example, id 0x1234 gives bytes 3 and 4 of 0x12 and 0x34.
		msg[3] = ((byte) (burstMsgId >> 8));
		msg[4] = ((byte) (burstMsgId & 0xFF));

		FsCommand cmd = new FsCommand(msg);
		cmd.send(this);
	}

	@Override
	protected void processBurstMessage(BurstAssembler burst) throws AntRemoteException, AntServiceNotConnectedException, WorkflowException, IOException
	{
		if (garminMode)
		{
			// force collection if needed
			System.gc();

			// Looked up per burst, so a phase switched by the previous burst takes effect here.
			SyncState currentEngine = states[currentState.ordinal()];
			if (currentEngine.expectsReply())
			{
				Packet reply = null;

				// Skips the first 8 bytes of the burst. Null is treated as a burst with no
				// payload.
				byte[] header = burst.getBytesFrom(8);

				if (header == null)
				{
					// no available data in this burst, skip it
					AppLog.debug("no-data garmin burst");
				}
				else
				{
					// this is a garmin message, if there's data at all
					byte[] ref = header;
					// Payload layout: type in bytes 0-1, length in bytes 2-3, data from byte 4.
					// ref must hold at least dataLength + 4 bytes or the copy throws.
					short packetType = ByteUtils.toShort(ref[0], ref[1]);
					if (Packet.isKnownType(packetType))
					{
						// prepare reply. unknown type is NOT an error - skip it
						short dataLength = ByteUtils.toShort(ref[2], ref[3]);
						byte[] data = new byte[dataLength];

						// extract data
						for (int i = 0; i < dataLength; i++)
						{
							data[i] = ref[i + 4];
						}

						reply = Packet.create(packetType, data);
					}
					else
					{
						// TODO(dispose?)
						AppLog.debug("unsupported packet " + packetType);
						// Unknown types still yield a packet, so they are acked and passed to
						// handleResponse like known ones.
						reply = Packet.create(packetType, null);
					}
				}

				// Null only when the burst carried no bytes past the first 8.
				if (reply == null)
				{
					// empty burst, just skip it
					currentEngine.advance();

					// acknowledge the empty burst
					sendAck((short) 0);
				}
				else
				{
					// received data, share with the state machine and
					// acknowledge
					this.sendAck(reply.type);
					// The ack has already gone out, so an exception here does not hold it back.
					SyncPhase next = currentEngine.handleResponse(reply);

					// TODO (dispose of last packet here?)

					// are we switching engine?
					if (!next.equals(this.currentState))
					{
						// prepare() runs only on a phase change. Staying in the same phase does
						// not re-prepare the engine.
						this.currentState = next;
						currentEngine = states[currentState.ordinal()];

						currentEngine.prepare();
					}
				}
			}
			else
			{
				// we don't expect data in this broadcast, is it just its
				// presence ?
				boolean empty = burst.size() == 8;
				// A burst of exactly 8 bytes counts as presence only: the engine advances and a
				// zero ack is sent.
				if (empty)
				{
					currentEngine.advance();
					sendAck((short) 0);
				}
				else
				{
					// not empty, data flowing
					SyncPhase next = currentEngine.handleBurst(burst);

					// are we switching engine?
					if (!next.equals(this.currentState))
					{
						this.currentState = next;
						currentEngine = states[this.currentState.ordinal()];

						currentEngine.prepare();
					}
				}
			}
		}
		else
			super.processBurstMessage(burst);
	}

	@Override
	protected void processMessage(byte[] msg) throws AntRemoteException, AntServiceNotConnectedException
	{
		// A postponed ack is retried on any incoming message, before the base class handles it.
		if (garminMode && this.ackPostponed)
		{
			AppLog.debug("retrying postponed ack");
			sendAck(this.ackSeq);
		}

		super.processMessage(msg);
	}

	@Override
	protected void processRxFail() throws AntRemoteException, AntServiceNotConnectedException
	{
		// In garminMode rx failures go to the current engine's retry, not to the base channel.
		if (garminMode)
			states[currentState.ordinal()].retry();
		else
			super.processRxFail();
	}

	@Override
	protected void requestData() throws AntInterfaceException
	{
		// request antfs channel
		final byte[] gwMsg = new byte[]
		{0x03, 'I', this.channelNumber, 'S', 0};
		// Sent before super.requestData(). It carries this channel's number.
		this.antChannel.ANTTxMessage(gwMsg);
		AppLog.debug("wave");

		super.requestData();

		// Read on every request, so a changed antBoost preference applies from the next request.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(config.context);
		boolean antBoost = p.getBoolean("antBoost", false);
		AppLog.debug("power boost: " + antBoost);
		if (antBoost)
		{
			antChannel.boostPower(channelNumber);
		}
	}

	// makes sure the directory the downloaded files are written to (FileDownload) exists
	void createTempDir()
	{
		// getExternalFilesDir returns null when shared storage is unavailable, and this line then
		// throws NullPointerException.
		config.context.getExternalFilesDir(null).mkdirs();
	}

	@Override
	public boolean isActive()
	{
		// Returns true only when an interrupted ReceiveFiles phase was switched to StoreFiles and
		// its prepare() succeeded.
		boolean retry = false;

		// recover ant-fs situation when something went wrong while saving data
		if (currentState != null && currentState.equals(SyncPhase.ReceiveFiles))
		{
			states[currentState.ordinal()].cleanup();

			// uncommitted - try recovery (incremental sync)
			config.workflow.showError("recovering complete files");

			// Set before prepare(), so the phase stays StoreFiles even when prepare() throws.
			this.currentState = SyncPhase.StoreFiles;
			try
			{
				states[currentState.ordinal()].prepare();
				retry = true;
			}
			catch (Exception e)
			{
				AppLog.error("error recovering uncommitted files");
			}
		}

		return retry;
	}

	@Override
	protected void onAuthenticated() throws AntRemoteException, AntServiceNotConnectedException
	{
		super.onAuthenticated();

		// garmin mode is set only once
		if (!garminMode)
		{
			// Set first. A repeated authentication keeps the existing engines and the current
			// phase.
			garminMode = true;

			CourseState cs = new CourseState();
			cs.context = config.context;
			cs.database = config.database;
			cs.startTime = config.startTime;

			// One callback object is shared by every engine except FinishState.
			SyncCallbacks cb = new SyncCallbacks(this, (byte) 0);

			// build state machine for GPS sync
			this.states = new SyncState[8];
			// Engines 0-3 work on the CourseState. Engines 5-7 work on the TransferData.
			this.states[0] = new ProductState(this, cs, cb);
			this.states[1] = new RunsState(this, cs, cb);
			this.states[2] = new LapsState(this, cs, cb);
			this.states[3] = new TracksState(this, cs, cb);
			this.states[4] = new FinishState(this, (byte) 0);
			this.states[5] = new DirectoryState(this, config, cb);
			this.states[6] = new FileState(this, config, cb);
			this.states[7] = new StoreFilesState(this, config, cb);

			// first start product state
			currentState = SyncPhase.ReceiveProduct;

			// there's a debug parameter to skip product recognition
			Context ctx = cs.context;
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
			boolean skip = p.getBoolean("antSkip", false);
			if (!skip)
			{
				// Either the antSkip preference or the "skipid" command enables skipping.
				skip = AppPreferences.getCommand(ctx).equals("skipid");
			}

			if (skip)
			{
				// make sure we have SOME product description
				AppLog.debug("saving empty product");
				// Placeholder device with zero ids, keyed by the session start time.
				DeviceInfo empty = new DeviceInfo();
				empty.productId = 0;
				empty.softwareVersion = 0;
				empty.lines = new ArrayList();

				// store
				empty.unitId = config.startTime;
				config.database.storeDevice(empty);

				// skip forward to directory listing
				AppLog.debug("skipping product identification");
				this.currentState = SyncPhase.ReceiveDirectory;

				// The directory engine is advanced before the common prepare() below.
				states[currentState.ordinal()].advance();
			}

			// start the current state
			states[currentState.ordinal()].prepare();
		}
	}
}
