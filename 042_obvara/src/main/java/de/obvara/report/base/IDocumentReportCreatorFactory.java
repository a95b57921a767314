package de.obvara.report.base;

import de.obvara.tools.factory.IFactory;

/**
 * The minimum interface to be implemented by a factory which creates instances
 * of {@link IDocumentReportCreator} implementations.
 * <p>
 * To work with an implementation of this interface you need to know the
 * implementation specific API. Normally you should acquire a concrete instance
 * of a factory and use the implementation specific API to create an
 * implementation specific report creator.
 * <p>
 * ReportCreator is the base of a presentation chain. It "runs" a (pluggable)
 * document model "refresh" and then runs a (pluggable) renderer.
 * <p>
 * Examples are factories to create data aware pdf or excel documents from
 * REPORT definitions or generic/configurable factories that just collects data
 * from the underlying document.
 * <p>
 * See {@link IDocumentReportModel} and {@link IReportRenderer} for pluggable
 * details.
 * 
 * 
 */
public interface IDocumentReportCreatorFactory extends IFactory {
}
