-- The schema of assets/sportablet.db, the database the app copies on first start.
-- Rebuild the asset after a change: rm sportablet.db; python3 -c "import sqlite3; c = sqlite3.connect('sportablet.db'); c.executescript(open('sportablet.sql').read()); c.close()"
CREATE TABLE Activity (ID INTEGER PRIMARY KEY AUTOINCREMENT, runID INTEGER, epochTimestamp INTEGER, description TEXT, uploadSession INTEGER, dataType INTEGER, activityType INTEGER, distance REAL, duration REAL, maxSpeed REAL, calories REAL, avgHR REAL, maxHR REAL, avgCadence REAL, hasTrackData INTEGER);
CREATE TABLE GarminUsbRun (ID INTEGER PRIMARY KEY AUTOINCREMENT, deviceID INTEGER, recordType INTEGER, lapRecordType INTEGER, epochTimestamp INTEGER, blob BLOB);
CREATE TABLE GarminUsbLap (ID INTEGER PRIMARY KEY AUTOINCREMENT, runID INTEGER, blob BLOB);
CREATE TABLE GarminUsbTrack (ID INTEGER PRIMARY KEY AUTOINCREMENT, runID INTEGER, recordType INTEGER, trackPointRecordType INTEGER, blob BLOB, pointsBlob BLOB);
CREATE TABLE GarminDevice (unitID INTEGER UNIQUE, productId INTEGER, swVersion INTEGER, description TEXT);
CREATE TABLE History (ID INTEGER PRIMARY KEY AUTOINCREMENT, className TEXT, serialized TEXT, epoch INTEGER, corr TEXT);
CREATE TABLE GarminFitActivity (ID INTEGER PRIMARY KEY AUTOINCREMENT, deviceID INTEGER, orgFilename TEXT, blob BLOB);
CREATE INDEX GarminFitActivityFile ON GarminFitActivity (deviceID, orgFilename);
CREATE TABLE Credential (ID INTEGER PRIMARY KEY AUTOINCREMENT, site TEXT, uid TEXT, pwd TEXT);
CREATE TABLE AntKey (unitID INTEGER, key BLOB);
CREATE TABLE Gear (ID INTEGER PRIMARY KEY AUTOINCREMENT, brand TEXT, model TEXT, nickname TEXT, notes TEXT, purchaseDateTimestamp INTEGER, price REAL, currency TEXT, offsetDistanceKm REAL, offsetTimeSecs INTEGER, retired INTEGER);
CREATE TABLE ActivityGear (activityID INTEGER, gearID INTEGER);
CREATE INDEX ActivityGearActivity ON ActivityGear (activityID);
CREATE INDEX ActivityGearGear ON ActivityGear (gearID);
PRAGMA user_version = 20;
