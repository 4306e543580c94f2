/*
 * Pro-edition activity that inherits all of MainActivity's behavior and adds nothing.
 */
package com.lorrolia.otgdiskpro;

import com.lorrolia.otgdisk.MainActivity;

public class USBActivityPro extends MainActivity{
}
