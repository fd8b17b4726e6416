#!/usr/bin/env bash
# Starts the app from its launcher, with Robolectric as the host, against the feed stand-in in
# stubs/: prints the rows that the list shows and writes the screen to target/feed.png.
# Usage: bash start.sh [folder of programs, stubs/programs by default]
set -eu
cd "$(dirname "$0")"
port=${FEED_PORT:-8431}
java stubs/FeedServer.java "$port" "${1:-stubs/programs}" &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/localhost/$port") 2>/dev/null; do sleep 0.2; done
mvn -q -B test -Dtest=FeedStart -Dfeed="http://localhost:$port/program/5d3bcb0c96be21135df7e8ea/"
