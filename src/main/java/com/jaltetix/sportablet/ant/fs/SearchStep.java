/*
 * Steps of the link search; LinkState handlers return the next one.
 */
package com.jaltetix.sportablet.ant.fs;

enum SearchStep
{
        Search, SetPeriod, TryLinking, GetSerialNumber, Authorize, SendKey, Done, Error
}
