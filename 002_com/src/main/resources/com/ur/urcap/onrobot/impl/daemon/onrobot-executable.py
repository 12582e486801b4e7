#!/usr/bin/env python
# The plug-in's daemon, which ORDaemonService installs and names as the executable. Nothing in the
# plug-in talks to it: it runs until it is stopped.
import time

while True:
    time.sleep(1)
