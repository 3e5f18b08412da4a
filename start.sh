#!/usr/bin/env bash
# Builds the MIDlet suite, starts the stand-in server of stubs/ and opens the MIDlet in
# MicroEmulator's window. Closing the window stops both.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
mvn -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/emulator.classpath
java -cp target/test-classes stubs.StandInServer target/mng.jad stubs/data.properties &
stub=$!
trap 'kill $stub' EXIT
java -cp "target/mng.jar:$(cat target/emulator.classpath)" org.microemu.app.Main \
    --appclassloader system --propertiesjad target/mng.jad com.si.mng.start.MNGMIDlet
