#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator's window at 240x320, with the game server
# stand-in from stubs/ running on this machine beside it (port 8089, the Server-URL in chess.jad).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
java -cp target/classes GameServer 8089 stubs/games.txt &
server=$!
trap 'kill $server' EXIT
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main --appclassloader system \
   --propertiesjad chess.jad --resizableDevice 240 320 ChessMIDlet
