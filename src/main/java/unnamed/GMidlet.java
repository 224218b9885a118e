/*
 * Entry class that takes all of its behaviour from GMain and adds nothing.
 */
package unnamed;

import Core.GMain;

public class GMidlet extends GMain {}
