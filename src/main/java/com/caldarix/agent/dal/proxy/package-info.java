/**
 * Sets the XML namespace and qualified element form for this package's bindings.
 */
@XmlSchema(namespace = "http://vendor.example/extensibility/LightAgent", elementFormDefault = XmlNsForm.QUALIFIED)
package com.caldarix.agent.dal.proxy;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
