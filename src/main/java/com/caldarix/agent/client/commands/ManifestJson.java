package com.caldarix.agent.client.commands;

import java.util.List;

/**
 * The Package.json written by -CreateManifestFile: the upgrade and downgrade scripts in order,
 * the operation and the package type.
 */
public class ManifestJson {

    /**
     * The constructor keeps the lists it is given rather than copies, and their order is the order
     * the scripts are listed in.
     */
    public List<String> upgrade;
    public List<String> downgrade;
    public String operation;
    public String packageType;

    public ManifestJson(List<String> upgrade, List<String> downgrade, String operation, String packageType) {
        this.upgrade = upgrade;
        this.downgrade = downgrade;
        this.operation = operation;
        this.packageType = packageType;
    }
}
