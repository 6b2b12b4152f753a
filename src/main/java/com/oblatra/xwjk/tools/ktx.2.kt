package com.oblatra.xwjk.tools

/**
 * Empty class with no members or behaviour.
 */
class ktx {

}
