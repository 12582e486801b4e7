/*
 * Lists four controller states: off, on, ready and init.
 */
package obtaVex;

public enum ControllerStatus{ CONTROLLER_OFF,
                              CONTROLLER_ON,
                              CONTROLLER_READY,
                              CONTROLLER_INIT;
                            }
