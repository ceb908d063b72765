/*
 * Linked element exposing bytes and an id, plus its successor.
 */
package com.jaltetix.packet.value;

public interface Element {
    byte[] getBytes();
    short getId();
    Element getNext();
}
