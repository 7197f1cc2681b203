#!/bin/bash
# Starts the executor from this script's folder. exec keeps "Torletix.jar" in the process's
# command line, which is what Launch.stopExecutingJar looks for.
cd "$(dirname "$0")" || exit 1
exec java -jar Torletix.jar
