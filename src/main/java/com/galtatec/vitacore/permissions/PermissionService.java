package com.galtatec.vitacore.permissions;

/**
 * Permission helpers shared with dependent plugins; VitaCore only creates it, it holds no checks yet.
 */
public class PermissionService {
}
