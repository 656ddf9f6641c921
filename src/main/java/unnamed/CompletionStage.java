/*
 * Names the completion points of processing a report: waiting, XML, PDF and ZIP generation,
 * database storage, SMS and email sends, and deferred sending.
 */
package unnamed;

public enum CompletionStage {
    FIN_ATTENTE,
    FIN_DOSSIER,
    FIN_GENERATION_XML,
    FIN_GENERATION_PDF,
    FIN_MISE_DISPO_EDI,
    FIN_GENERATION_ZIP,
    FIN_PERSISTANCE_BD,
    FIN_ENVOI_SMS,
    FIN_ENVOI_EMAIL_UTILISATEUR,
    FIN_ENVOI_EMAIL_ASSUREUR,
    FIN_ENVOI_EMAIL_DIFFERE,
    FIN_CONSTAT,
    FIN_ENVOI_DIFFERE
}
