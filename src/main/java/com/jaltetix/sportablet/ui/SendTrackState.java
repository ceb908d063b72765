/*
 * Steps of a track upload; their ordinals index SendTrackDialog's status and visibility tables.
 */
package com.jaltetix.sportablet.ui;

enum SendTrackState { Looking, Found, NotFound, Communicating, Done, Error };
