package com.jaltetix.sportablet.ant.fs;

// base type for ANT-FS messages
public class MessageBase
{
}
